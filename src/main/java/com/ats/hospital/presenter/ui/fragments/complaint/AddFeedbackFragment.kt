/*
 * Collects a feedback or complaint from the patient and submits it: the user picks a company, a
 * feedback type, for complaints a complaint type and possibly a past visit, writes notes and
 * attaches images or PDFs. Companies load through RegularBookingVM when the view is created, and
 * the first one is preselected. Attachments arrive through activity-result launchers registered in
 * onCreateView and are appended by addFile. On submit, validate runs first. With attachments,
 * uploadImages posts them as multipart parts and hands the upload state to uploadImagesCollector;
 * otherwise saveFeedback runs at once with an empty path string. A chosen visit arrives as a
 * fragment result under GET_PATIENT_VISIT.
 */
package com.ats.hospital.presenter.ui.fragments.complaint

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.ats.hospital.R
import com.ats.hospital.databinding.FragmentAddFeedbackBinding
import com.ats.hospital.domain.model.bookApointment.CompanyItem
import com.ats.hospital.domain.model.complaint.ComplaintAttachementsRequestBean
import com.ats.hospital.domain.model.complaint.LookupItem
import com.ats.hospital.domain.model.complaint.PatientVisitItem
import com.ats.hospital.presenter.models.BookingModes
import com.ats.hospital.presenter.models.ComplaintTypes
import com.ats.hospital.presenter.models.FeedbackAttachmentFile
import com.ats.hospital.presenter.models.FeedbackTypes
import com.ats.hospital.presenter.ui.adapters.complaint.FeedbackAttachmentAdapter
import com.ats.hospital.presenter.ui.adapters.complaint.FeedbackCompanyAdapter
import com.ats.hospital.presenter.ui.fragments.BaseFragment
import com.ats.hospital.presenter.viewmodels.ComplaintVM
import com.ats.hospital.presenter.viewmodels.RegularBookingVM
import com.ats.hospital.presenter.viewmodels.base.EmptyLayoutCallbacks
import com.ats.hospital.presenter.viewmodels.base.EmptyListModel
import com.ats.hospital.presenter.viewmodels.base.ServerErrorModel
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.presenter.viewmodels.base.ValidationCallbacks
import com.ats.hospital.utils.AttachmentsUtils
import com.ats.hospital.utils.DataHelper
import com.ats.hospital.utils.DateUtils
import com.ats.hospital.utils.FragmentHelper
import com.ats.hospital.utils.LanguageUtils
import com.ats.hospital.utils.MessageHelper
import com.ats.hospital.utils.NetworkUtils
import com.mindorks.retrofit.coroutines.utils.Status
import dagger.hilt.android.AndroidEntryPoint
import io.vrinda.kotlinpermissions.PermissionCallBack
import java.io.File
import java.util.Random
import javax.inject.Inject
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Acts as the callback target for the bottom sheets, the company adapter and the attachment
 * adapter. The selection fields below are shared mutable state: the callbacks write them, and
 * validate and saveFeedback read them.
 */
@AndroidEntryPoint(BaseFragment::class)
class AddFeedbackFragment : Hilt_AddFeedbackFragment(), EmptyLayoutCallbacks, ValidationCallbacks,
    FeedbackCompanyAdapter.AdapterActionListener, FeedbackTypesBottomSheet.BottomSheetAction,
    ComplainTypesBottomSheet.BottomSheetAction, SelectFileTypeBottomSheet.BottomSheetAction,
    FeedbackAttachmentAdapter.AdapterActions {

    companion object {

        /**
         * Request key under which the fragment result listener in onCreateView receives the chosen
         * PatientVisitItem.
         */
        const val GET_PATIENT_VISIT = "GET_PATIENT_VISIT"
        const val CAMERA_PERM_CODE = 1
    }

    lateinit var binding: FragmentAddFeedbackBinding
    /**
     * Scoped to this fragment through viewModels. Its uiState also drives the loading overlay
     * bound in onCreateView.
     */
    val viewModel:ComplaintVM by viewModels {
        ComplaintVM.provideFactory(
            viewModelFactory,
            this,
            this
        )
    }

    val companyViewModel: RegularBookingVM by viewModels {
        RegularBookingVM.provideFactory(
            viewModelAssistedFactory,
            this,
            this
        )
    }

    /**
     * Every launcher stays null until onCreateView registers it. Only one of the two image
     * launchers is ever set, depending on the SDK level.
     */
    private var pdfLauncher: ActivityResultLauncher<Intent>? = null

    private var imageLauncherBefore30: ActivityResultLauncher<Intent>? = null

    private var imageLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null

    private var cameraLauncher: ActivityResultLauncher<Uri>? = null

    // to assist with camera capture
    lateinit var uri: Uri
    /**
     * Camera target: captureImage creates the file and its content uri, and the TakePicture
     * callback reads uri back to add the photo.
     */
    lateinit var file: File

    /**
     * It is lateinit, so validate checks isInitialized before saveFeedback reads lookupCode and
     * lookupNo.
     */
    lateinit var selectedFeedbackType : LookupItem
    /**
     * Stays null until a complaint type is picked. It is reset to null when MY_VISITS is chosen
     * without a company.
     */
    var selectedComplaintType : LookupItem? = null
    /**
     * Set only by the GET_PATIENT_VISIT result. It is cleared whenever the feedback type or a
     * non-visit complaint type is chosen.
     */
    var selectedVisit : PatientVisitItem? = null
    /**
     * Assigned to the first loaded company on success, then replaced by onCompanyClicked.
     */
    lateinit var selectedCompany : CompanyItem

    @Inject
    lateinit var viewModelAssistedFactory: RegularBookingVM.Factory
    @Inject
    lateinit var viewModelFactory: ComplaintVM.Factory

    lateinit var companyAdapter: FeedbackCompanyAdapter
    /**
     * Backing list given to the company adapter. Positions from onCompanyClicked index into it.
     */
    var hospitals = ArrayList<CompanyItem>()

    lateinit var attachmentsAdapter: FeedbackAttachmentAdapter
    /**
     * Attachments in the order they were added. saveFeedback relies on this order to pair each
     * file with its uploaded path.
     */
    val files = ArrayList<FeedbackAttachmentFile>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_add_feedback, container, false)
        // Lets the layout's LiveData bindings follow the view's lifecycle rather than the
        // fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel
        binding.lytLoading.setLoading(viewModel.uiState)
        // Restoring uri before the launchers are registered means the TakePicture callback can
        // read it after recreation; otherwise the lateinit property would throw.
        savedInstanceState?.getParcelable<Uri>("KEY_CAMERA_URI")?.let { uri = it }

        // Registration has to happen before the fragment is started, so all launchers are set up
        // here. A true result means the camera wrote the image to uri.
        cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { result ->
            if (result) {
                addFile(uri, "IMAGE")
            }
        }

        // Result of the ACTION_GET_CONTENT intent from selectPDF. The returned content Uri is
        // added as a PDF attachment.
        pdfLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val data: Intent? = result.data
                if (data != null) {
                    val myURI: Uri = data.data!!

                    addFile(myURI, "PDF")
                }
            }

        // On API 30 and above the system photo picker is used, and below that a legacy intent
        // launcher. Both are passed to AttachmentsUtils.pickImage, and only one of them is
        // non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Registers a photo picker activity launcher in single-select mode.
            imageLauncher =
                registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                    // Callback is invoked after the user selects a media item or closes the
                    // photo picker.
                    if (uri != null) {
                        addFile(uri, "IMAGE")
                    }

                }
        } else {
            imageLauncherBefore30 =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        // There are no request codes
                        val data: Intent? = result.data
                        if (data != null) {
                            Log.e("CLINIC_APP", "URI: ${data.data}")
                            val myURI: Uri = data.data!!
                            addFile(myURI, "IMAGE")
                        }
                    }
                }
        }

        // Fills the doctor card from the returned visit. visitDate must be in "yyyy-MM-dd
        // HH:mm:ss" form; it is shown once as weekday, day, short month and year, and once as
        // 12-hour time with AM/PM.
        setFragmentResultListener(GET_PATIENT_VISIT) { key, bundle ->
            selectedVisit = bundle.getSerializable("KEY_COMPLAINT_VISIT_ITEM") as PatientVisitItem
            binding.tvDoctorName.text = selectedVisit?.doctorName
            binding.tvSpeciality.text = selectedVisit?.doctorSpeciality
            binding.tvClinicName.text = selectedVisit?.sectionName

            binding.tvDate.text = DateUtils.changeDateFormatWithLocale(selectedVisit?.visitDate!!,
                input = "yyyy-MM-dd HH:mm:ss",
                output = "EEEE d MMM yyyy")
            binding.tvTime.text = DateUtils.changeDateFormatWithLocale(selectedVisit?.visitDate!!,
                input = "yyyy-MM-dd HH:mm:ss",
                output = "hh:mm a")

            binding.lytDoctor.visibility = View.VISIBLE

        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI()
    }

    private fun initUI() {

        // Horizontal strip of attachment thumbnails. The adapter receives the same files list that
        // addFile appends to, so a notify is enough to show new items.
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        attachmentsAdapter = FeedbackAttachmentAdapter(requireContext(), files, true)
        binding.recyclerView.adapter = attachmentsAdapter
        attachmentsAdapter.notifyDataSetChanged()
        attachmentsAdapter.setAdapterActions(this@AddFeedbackFragment)

        // Each bottom sheet is shown in childFragmentManager and reports back through this
        // fragment's BottomSheetAction methods.
        binding.tvType.setOnClickListener {
            FeedbackTypesBottomSheet.newInstance(Bundle()).apply {
                show(this@AddFeedbackFragment.childFragmentManager, tag)
                setBottomSheetAction(this@AddFeedbackFragment)
            }
        }

        binding.lytComplaintType.setOnClickListener {
            ComplainTypesBottomSheet.newInstance(Bundle()).apply {
                show(this@AddFeedbackFragment.childFragmentManager, tag)
                setBottomSheetAction(this@AddFeedbackFragment)
            }
        }

        binding.edtNotes.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                // Shows the current length against 500, so 42 typed characters read "42/500". The
                // counter only displays the length and does not enforce the limit.
                binding.tvTextCount.text = "${s.length}/500"
            }

        })

        binding.ivAddAttachments.setOnClickListener {
            SelectFileTypeBottomSheet.newInstance(Bundle()).apply {
                show(this@AddFeedbackFragment.childFragmentManager, tag)
                setBottomSheetAction(this@AddFeedbackFragment)
            }
        }

        // Validation gates both submit paths. With attachments, saving waits on the upload;
        // without them, the feedback is saved with an empty path.
        binding.btnSubmit.setOnClickListener {
            if(validate()){
                if(files.isNotEmpty()){
                    // upload images as files first.
                    uploadImages()
                } else {
                    saveFeedback(filesPath = "")
                }
            }
        }

        // Companies are requested again on every view creation, so a fresh adapter and
        // preselection follow each time.
        getCompanies()
    }

    /**
     * Highlights the tapped row and takes the company from hospitals at the same position, since
     * the adapter shows that list.
     */
    override fun onCompanyClicked(view: View, position: Int, item: CompanyItem) {
        companyAdapter.setItemSelected(position)
        selectedCompany = hospitals[position]
    }

    /**
     * A new feedback type drops any chosen visit and hides the doctor card. The complaint-type row
     * is shown only when lookupCode, parsed as an integer, equals the COMPLAINT value. lookupCode
     * must therefore be numeric text, or parseInt throws.
     */
    override fun onFeedbackTypeSelected(item: LookupItem) {

        selectedFeedbackType = item
        binding.tvType.text = if (LanguageUtils.isEng()) {
            selectedFeedbackType.lookupNameEN
        } else {
            selectedFeedbackType.lookupNameAr
        }
        selectedVisit = null
        binding.lytDoctor.visibility = View.GONE

        if (Integer.parseInt(selectedFeedbackType.lookupCode) == FeedbackTypes.COMPLAINT.value){
            binding.lytComplaintType.visibility = View.VISIBLE
        } else {
            binding.lytComplaintType.visibility = View.GONE
        }
    }

    /**
     * The previous complaint type is kept when the feedback type changes. validate and
     * saveFeedback use it only while the feedback type is COMPLAINT or the row is visible.
     */
    override fun onComplaintTypeSelected(item: LookupItem) {
        selectedComplaintType = item
        binding.tvComplaintType.text = if (LanguageUtils.isEng()) {
            selectedComplaintType?.lookupNameEN
        } else {
            selectedComplaintType?.lookupNameAr
        }

        // MY_VISITS opens the visit list for the selected company, passed as a serializable
        // argument. Without a company the choice is undone and an error is shown.
        if(Integer.parseInt(item.lookupCode) == ComplaintTypes.MY_VISITS.value){
            if (::selectedCompany.isInitialized){
                val bundle = Bundle()
                bundle.putSerializable("KEY_SELECTED_COMPANY",selectedCompany)
                FragmentHelper.navigateToFragment(
                    activity = requireActivity(),
                    fragmentManager = fragmentManager,
                    containerId = R.id.shared_frame_layout,
                    fragment = MyVisitsFeedbackFragment().apply { arguments = bundle },
                    true
                )
            } else {
                binding.tvComplaintType.text = getString(R.string.choose_complaint_type)
                selectedComplaintType = null
                MessageHelper.showErrorMessage(requireContext(),
                    getString(R.string.select_feedback_company))
            }
        } else {
            // Complaint types other than MY_VISITS carry no visit, so any earlier visit and its
            // card are cleared.
            selectedVisit = null
            binding.lytDoctor.visibility = View.GONE
        }
    }

    override fun onPDFFileTypeSelected() {
        selectPDF()
    }

    override fun onGalleryImageSelected() {
        AttachmentsUtils.pickImage(imageLauncherBefore30, imageLauncher)
    }

    /**
     * The camera is opened only after the permission callback reports that the permission was
     * granted.
     */
    override fun onCameraImageSelected() {
        requestCameraPermission()
    }

    /**
     * Maps each Resource status onto companyViewModel.uiState. An empty result sets EMPTY_LIST
     * with a hint, and FAILURE and ERROR both become SERVER_ERROR with the message. When offline,
     * NETWORK_ERROR is set and no request is made.
     */
    fun getCompanies() {
        if (NetworkUtils.isNetworkAvailable()){
            companyViewModel.getCompanies(BookingModes.MOB_APPS.value).observe(viewLifecycleOwner){
                when (it.status) {
                    Status.LOADING -> {
                        companyViewModel.uiState = UIState.LOADING
                    }
                    Status.SUCCESS -> {
                        companyViewModel.uiState = UIState.SUCCESS

                        hospitals.clear()

                        // The safe cast turns any non-ArrayList result into null, which then takes
                        // the empty-list branch.
                        val temp = it.data as? ArrayList<CompanyItem>
                        if (temp.isNullOrEmpty()) {
                            companyViewModel.uiState = UIState.EMPTY_LIST
                            companyViewModel.emptyErrorHint.value =
                                EmptyListModel(getString(R.string.empty_data_list))
                        } else {
                            hospitals.addAll(temp)
                            companyAdapter = FeedbackCompanyAdapter(requireContext(), hospitals, this)
                            binding.recCompanies.adapter = companyAdapter
                            // Preselecting the first company lets validate pass the company check
                            // without a tap.
                            selectedCompany = temp[0]
                        }
                    }
                    Status.FAILURE -> {
                        companyViewModel.uiState = UIState.SERVER_ERROR
                        companyViewModel.serverErrorHint.value = ServerErrorModel(it.message!!)

                    }
                    Status.ERROR -> {
                        companyViewModel.uiState = UIState.SERVER_ERROR
                        companyViewModel.serverErrorHint.value = ServerErrorModel(it.message!!)
                    }
                    else -> {}
                }
            }
        } else {
            companyViewModel.uiState = UIState.NETWORK_ERROR
        }
    }

    /**
     * Appends the attachment, refreshes the strip and scrolls to the new item. Adding a third
     * file, for example, scrolls to position 2.
     */
    fun addFile(uri: Uri, type: String) {
        val file = FeedbackAttachmentFile(
            fileType = type,
            fileURI = uri
        )
        files.add(file)
        attachmentsAdapter.notifyDataSetChanged()
        binding.recyclerView.scrollToPosition(files.size - 1)
    }

    private fun selectPDF() {
        if(pdfLauncher != null) {
            // GET_CONTENT with the PDF MIME type lets the user pick an existing document rather
            // than create one.
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "application/pdf"
            pdfLauncher!!.launch(intent)
        }
    }


    fun captureImage(){
        val random = Random()
        // nextInt(1000000) returns 0 to 999999, so the suffix ranges from 20 to 1000019.
        val code = random.nextInt(1000000) + 20

        file = File(requireActivity().filesDir, "support_image_$code")

        // The content URI from FileProvider lets the camera app write into this app's filesDir.
        // The authority must match a provider declared in the manifest.
        uri = FileProvider.getUriForFile(requireActivity(),
            "ats.jo.jordanhospital.provider", file)
        if(cameraLauncher != null) {
            cameraLauncher!!.launch(uri)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The camera may return to a screen made again after the app was closed; it reads uri.
        if (this::uri.isInitialized) outState.putParcelable("KEY_CAMERA_URI", uri)
    }

    override fun onAttachmentClicked(view: View, item: FeedbackAttachmentFile, position: Int) {

    }

    /**
     * Removal is delegated to the adapter by position.
     */
    override fun onDeleteMediaClicked(file: FeedbackAttachmentFile, position: Int) {
        attachmentsAdapter.removeItem(position)
    }

    private fun requestCameraPermission() {
        // The permission library's callback drives the flow: granted opens the camera, and denied
        // shows an error message.
        requestPermissions(arrayOf(Manifest.permission.CAMERA), object :
            PermissionCallBack {
            override fun permissionGranted() {
                super.permissionGranted()
                // open cam
                captureImage()
            }

            override fun permissionDenied() {
                super.permissionDenied()
                MessageHelper.showErrorMessage(requireContext(), "Camera permission")
                Log.e("WRITE_EXTERNAL_STORAGE permissions", "Denied")
            }

        })
    }

    override fun onSuccess(message: String) {
    }

    override fun onFailure(message: String, resourceId: Int) {

    }

    override fun onServerErrorRetryClicked() {

    }

    override fun onNoInternetRetryClicked() {

    }

    /**
     * Checks run in order and only the first failure's message is shown. For example, a COMPLAINT
     * with no complaint type shows select_complaint_rtpe, and the notes are not checked. The visit
     * check also requires the complaint-type row to be visible, so a stale MY_VISITS choice does
     * not block a non-complaint feedback.
     */
    fun validate(): Boolean {
        var isValid = false
        var errorMessage = ""

        if (!::selectedCompany.isInitialized) {
            errorMessage = getString(R.string.select_feedback_company)
        } else if (!::selectedFeedbackType.isInitialized) {
            errorMessage = getString(R.string.select_feedback_type)
        } else if (Integer.parseInt(selectedFeedbackType.lookupCode) == FeedbackTypes.COMPLAINT.value && selectedComplaintType == null) {
            errorMessage = getString(R.string.select_complaint_rtpe)
        } else if (selectedComplaintType != null && selectedComplaintType?.lookupCode != null &&
            Integer.parseInt(selectedComplaintType?.lookupCode!!) == ComplaintTypes.MY_VISITS.value && selectedVisit == null &&
            binding.lytComplaintType.visibility == View.VISIBLE) {
            errorMessage = getString(R.string.select_visit)
        } else if (binding.edtNotes.text.isEmpty()) {
            errorMessage = getString(R.string.please_enter_feedback_problem)
        } else {
            isValid = true
        }

        if (!isValid) {
            MessageHelper.showErrorMessage(requireContext(), errorMessage)
        }

        return isValid
    }

    fun uploadImages() {
        if (NetworkUtils.isNetworkAvailable()) {
            if (files.isNotEmpty()) {

                val parts = ArrayList<MultipartBody.Part>()
                files.indices.forEach {
                    val mediaFile = com.ats.hospital.utils.FileUtils.from(requireContext(), files[it].fileURI)

                    if (files[it].fileType == "IMAGE") {
                        val requestFile: RequestBody = mediaFile.asRequestBody("image/*".toMediaTypeOrNull())

                        parts.add(MultipartBody.Part.createFormData("file", mediaFile.name, requestFile))
                    } else {
                        val requestFile: RequestBody = mediaFile.asRequestBody("application/pdf".toMediaTypeOrNull())

                        parts.add(MultipartBody.Part.createFormData("file", mediaFile.name, requestFile))
                    }
                }
                if(parts.isNotEmpty()){
                    viewModel.uploadImages(parts)

                    lifecycleScope.launch {
                        viewModel.uploadImagesStateFlow.collect(
                            uploadImagesCollector(this@AddFeedbackFragment)
                        )
                    }
                } else {
                    saveFeedback(filesPath = "")
                }
            }
        } else {
            MessageHelper.showErrorMessage(
                requireContext(),
                getString(R.string.no_internet_connection)
            )
        }
    }

    /**
     * filesPath holds the uploaded paths joined by "&&", one per attachment and in the same order
     * as files. With two files, "a&&b" yields two beans with fileContent "a" and "b".
     */
    fun saveFeedback(filesPath: String){
        if (NetworkUtils.isNetworkAvailable()) {
            val images = ArrayList<ComplaintAttachementsRequestBean>()
            if(filesPath.isNotEmpty()) {
                val names = filesPath.split("&&")
                files.indices.forEach {
                    val image = ComplaintAttachementsRequestBean(
                        fileContent = names[it]
                    )
                    images.add(image)
                }
            }

            // These ids stay null unless the feedback is a complaint of the MY_VISITS type. The
            // server then receives only the purpose, notes, attachments and company group.
            var typeCode : Int? = null
            var sectionNo : Long? = null
            var doctorId : Long? = null
            var visitsAppointmentId : Long? = null
            var bookingAppointmentId : Long? = null

            if (Integer.parseInt(selectedFeedbackType.lookupCode) == FeedbackTypes.COMPLAINT.value) {
                typeCode = if (selectedComplaintType != null && selectedComplaintType?.lookupCode != null)
                    Integer.parseInt(selectedComplaintType?.lookupCode!!) else null

                if(selectedComplaintType?.lookupCode != null && Integer.parseInt(selectedComplaintType?.lookupCode!!) == ComplaintTypes.MY_VISITS.value){
                    // Complaint belongs to my visits
                    visitsAppointmentId = selectedVisit?.serialNo
                    sectionNo = selectedVisit?.sectionNo
                    doctorId = selectedVisit?.doctorId

                    // A visit with patientType 1 sends its serialNo as the booking number instead
                    // of the visit appointment number. With serialNo 77, patientType 1 gives
                    // booking 77 and visit null; any other patientType gives visit 77 and booking
                    // null.
                    if(selectedVisit != null && selectedVisit?.patientType == 1){
                        visitsAppointmentId = null
                        bookingAppointmentId = selectedVisit?.serialNo
                    }
                }
            }

            // complaintPurpose comes from the feedback type's lookupNo and complaintGroupNo from
            // the selected company. The patient id comes from the account held by DataHelper.
            viewModel.saveComplaint(suggestions = images, complaintProblembrief = binding.edtNotes.text.toString(), complaintDoctorId = doctorId,
                complaintDeptId = sectionNo, complaintVisitAppointmentNo = visitsAppointmentId, complaintBookingNo = bookingAppointmentId, complaintType = typeCode,
                complaintPurpose = selectedFeedbackType.lookupNo, patientAccount = DataHelper.getSelectedPatientAccount()?.patientId!!, complaintGroupNo = selectedCompany.groupNo)

            // The save outcome is handled by saveFeedbackCollector, which collects
            // saveComplaintStateFlow while the fragment's lifecycle scope is active.
            lifecycleScope.launch {
                viewModel.saveComplaintStateFlow.collect(
                    saveFeedbackCollector(this@AddFeedbackFragment)
                )
            }
        } else {
            MessageHelper.showErrorMessage(
                requireContext(),
                getString(R.string.no_internet_connection)
            )
        }
    }
}
