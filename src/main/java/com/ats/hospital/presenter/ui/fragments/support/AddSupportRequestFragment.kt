/*
 * Collects a facility-service support request from the user and sends it through SupportVM. The
 * user picks a category from a bottom sheet, fills in a location description and notes, and may
 * attach gallery images, camera photos or PDF files; each attachment is appended to files and
 * shown in a horizontal list. On submit, validate checks the form, then uploadFiles either sends
 * the attachments through UploadFilesCollector or calls addSupportRequest straight away with a
 * null path. addSupportRequest turns each Resource status from the view model into a loading,
 * success-dialog or error state. The result launchers are registered in onViewCreated and must
 * exist before any picker or the camera is launched.
 */
package com.ats.hospital.presenter.ui.fragments.support

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.ats.hospital.R
import com.ats.hospital.databinding.FragmentAddSupportRequestBinding
import com.ats.hospital.domain.model.support.TypeResponse
import com.ats.hospital.presenter.models.FeedbackAttachmentFile
import com.ats.hospital.presenter.ui.activities.SharedActivity
import com.ats.hospital.presenter.ui.adapters.complaint.FeedbackAttachmentAdapter
import com.ats.hospital.presenter.ui.fragments.BaseFragment
import com.ats.hospital.presenter.ui.fragments.complaint.SelectFileTypeBottomSheet
import com.ats.hospital.presenter.ui.fragments.complaint.SuccessDialog
import com.ats.hospital.presenter.viewmodels.SupportVM
import com.ats.hospital.presenter.viewmodels.base.EmptyLayoutCallbacks
import com.ats.hospital.presenter.viewmodels.base.ServerErrorModel
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.presenter.viewmodels.base.ValidationCallbacks
import com.ats.hospital.utils.AttachmentsUtils
import com.ats.hospital.utils.MessageHelper
import com.mindorks.retrofit.coroutines.utils.Resource
import com.mindorks.retrofit.coroutines.utils.Status
import dagger.hilt.android.AndroidEntryPoint
import io.vrinda.kotlinpermissions.PermissionCallBack
import java.io.File
import java.util.Random
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

@AndroidEntryPoint(BaseFragment::class)
class AddSupportRequestFragment : Hilt_AddSupportRequestFragment(), EmptyLayoutCallbacks,
    ValidationCallbacks, SupportCategoriesBottomSheet.BottomSheetAction,
    SelectFileTypeBottomSheet.BottomSheetAction, FeedbackAttachmentAdapter.AdapterActions {

    lateinit var binding: FragmentAddSupportRequestBinding

    /**
     * Hilt fills this field when the fragment is attached, so it is set before onCreateView first
     * reads viewModel and runs the lazy factory below.
     */
    @Inject
    lateinit var viewModelFactory: SupportVM.Factory
    val viewModel: SupportVM by viewModels {
        SupportVM.provideFactory(
            viewModelFactory,
            this,
            this@AddSupportRequestFragment
        )
    }

    lateinit var attachmentsAdapter: FeedbackAttachmentAdapter
    /**
     * Holds every attachment in the order it was added; the adapter is built over this list, and
     * uploadFiles reads it to decide whether to upload anything.
     */
    val files: ArrayList<FeedbackAttachmentFile> = ArrayList()

    /**
     * The three location parts are joined with commas in addSupportRequest; for example "31.9",
     * "35.9" and "2" become "31.9,35.9,2".
     */
    var selectedLat = ""
    var selectedLng = ""
    var selectedZLevel = ""

    /**
     * Stays uninitialized until a category is picked; validate uses isInitialized to block
     * submission until then.
     */
    lateinit var selectedType: TypeResponse

    /**
     * Only one of the two image launchers is registered, depending on the SDK check in
     * onViewCreated; the other stays null.
     */
    private var imageLauncherBefore30: ActivityResultLauncher<Intent>? = null
    private var imageLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null
    private var pdfLauncher: ActivityResultLauncher<Intent>? = null
    private var cameraLauncher: ActivityResultLauncher<Uri>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_add_support_request,
            container,
            false
        )
        // Setting the lifecycle owner lets data-bound LiveData from the view model refresh the
        // layout while the fragment is active.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        binding.lytLoading.setLoading(viewModel.uiState)
        viewModel.setEmptyLayoutCallbacks(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restores the camera target saved in onSaveInstanceState, so the TakePicture callback
        // below can still add the photo when the screen is rebuilt.
        savedInstanceState?.getParcelable<Uri>("KEY_CAMERA_URI")?.let { uri = it }

        // Registered here, before the fragment is started, as registerForActivityResult requires;
        // launching it later from captureImage uses the uri set there.
        cameraLauncher =
            registerForActivityResult(ActivityResultContracts.TakePicture()) { success: Boolean ->
                if (success) {
                    // TakePicture writes the photo into the content uri that was passed to launch,
                    // so the same uri is the attachment.
                    addFile(uri, "IMAGE")
                } else {
                    MessageHelper.showErrorMessage(
                        requireContext(),
                        getString(R.string.camera_image_not_taken_msg)
                    )
                }
            }

        // On API 30 and above the system photo picker returns a nullable Uri; on older versions
        // the generic activity contract returns an Intent whose data holds the chosen item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 and above
            imageLauncher =
                registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                    if (uri != null) {
                        addFile(uri, "IMAGE")
                    }
                }
        } else {
            // Android 10 and below
            imageLauncherBefore30 =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        val intent = result.data
                        if (intent != null) {
                            Log.e("SUPPORT_REQUEST", "URI: ${intent.data}")
                            addFile(intent.data!!, "IMAGE")
                        }
                    }
                }
        }

        // Unlike the older image path, this callback does not check the result code; it adds a PDF
        // whenever the returned Intent is non-null.
        pdfLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                val data: Intent? = result.data
                if (data != null) {
                    addFile(data.data!!, "PDF")
                }
            }
        initUI()
    }

    private fun initUI() {
        (activity as SharedActivity).setTitle(getString(R.string.service_cate_facility_services))
        (activity as SharedActivity).backButton.setOnClickListener { (activity as SharedActivity).onBackPressed() }

        // recycler view
        binding.recyclerView.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // The adapter is given the same files list, and addFile notifies it after appending.
        attachmentsAdapter = FeedbackAttachmentAdapter(requireContext(), files, true)
        binding.recyclerView.adapter = attachmentsAdapter
        attachmentsAdapter.notifyDataSetChanged()
        attachmentsAdapter.setAdapterActions(this)

        // Add category action
        binding.lytCategory.setOnClickListener {
            // Registering this fragment as the sheet's action target routes the chosen category to
            // onSupportCategorySelected.
            val bottomSheetDialog = SupportCategoriesBottomSheet.newInstance(Bundle())
            val fragmentManager: FragmentManager = this@AddSupportRequestFragment.childFragmentManager
            bottomSheetDialog.show(fragmentManager, bottomSheetDialog.tag)
            bottomSheetDialog.setBottomSheetAction(this)
        }

        // add attachment
        binding.ivAddAttachments.setOnClickListener { view ->
            val data = Bundle()
            // Passes false under SHOW_PDF_OPTION to the file-type sheet, whose choices come back
            // through onPDFFileTypeSelected, onGalleryImageSelected or onCameraImageSelected.
            data.putBoolean("SHOW_PDF_OPTION", false)
            val bottomSheetDialog = SelectFileTypeBottomSheet.newInstance(data)
            val fragmentManager: FragmentManager = this@AddSupportRequestFragment.childFragmentManager
            bottomSheetDialog.show(fragmentManager, bottomSheetDialog.tag)
            bottomSheetDialog.setBottomSheetAction(this)
        }


        // Submission is gated by validate; on success, uploadFiles takes over and chooses between
        // uploading attachments and sending the request directly.
        binding.btnSubmit.setOnClickListener { view ->
            if (validate())
                uploadFiles()
        }
    }

    /**
     * Keeps the label and selectedType in step; picking again replaces the earlier choice.
     */
    override fun onSupportCategorySelected(item: TypeResponse) {
        binding.tvCateName.text = item.name
        selectedType = item
    }

    /**
     * Each call adds one entry with its type tag "IMAGE" or "PDF" and refreshes the whole list.
     */
    fun addFile(uri: Uri, type: String) {
        val attachmentFile = FeedbackAttachmentFile(type, uri)
        files.add(attachmentFile)
        attachmentsAdapter.notifyDataSetChanged()
    }

    fun selectPDF() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/pdf"
        pdfLauncher?.launch(intent)
    }

    lateinit var uri: Uri
    lateinit var file: File

    /**
     * nextInt(1000000) yields 0 to 999999, so code ranges from 20 to 1000019; a draw of 5 gives
     * the file name support_image_25 in the app's private files directory.
     */
    fun captureImage() {
        val random = Random()
        val code = random.nextInt(1000000) + 20
        file = File(requireActivity().filesDir, "support_image_${code}")
        // getUriForFile needs this authority to match a FileProvider configured for the app, or it
        // throws; the camera app then writes through the returned content uri.
        uri = FileProvider.getUriForFile(
            requireActivity(),
            "ats.jo.jordanhospital.provider",
            file
        )
        cameraLauncher?.launch(uri)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The camera may return to a screen made again after the app was closed; it reads uri.
        if (this::uri.isInitialized) outState.putParcelable("KEY_CAMERA_URI", uri)
    }

    override fun onPDFFileTypeSelected() {
        selectPDF()
    }

    override fun onGalleryImageSelected() {
        // Both launchers are handed over, and one of them is null according to the SDK version
        // checked in onViewCreated.
        AttachmentsUtils.pickImage(imageLauncherBefore30, imageLauncher)
    }

    override fun onCameraImageSelected() {
        requestCameraPermission()
    }

    /**
     * The camera is started only after the permission is granted; on denial a message is shown and
     * nothing is launched.
     */
    fun requestCameraPermission() {
        requestPermissions(
            arrayOf(Manifest.permission.CAMERA),
            object : PermissionCallBack {
                override fun permissionGranted() {
                    super.permissionGranted()
                    captureImage()
                }

                override fun permissionDenied() {
                    super.permissionDenied()
                    MessageHelper.showErrorMessage(requireContext(), "Camera permission")
                    Log.e("WRITE_EXTERNAL_STORAGE permissions", "Denied")
                }
            })
    }

    override fun onAttachmentClicked(
        view: View, item: FeedbackAttachmentFile, position: Int,
    ) {
    }

    /**
     * Removal goes through the adapter by position.
     */
    override fun onDeleteMediaClicked(file: FeedbackAttachmentFile, position: Int) {
        attachmentsAdapter.removeItem(position)
    }


    override fun onSuccess(message: String) {
    }

    override fun onFailure(message: String, resourceId: Int) {
    }


    override fun onNoInternetRetryClicked() {
    }

    override fun onServerErrorRetryClicked() {
    }


    /**
     * Checks run in order and stop at the first failure, so with an empty location description and
     * no category only the location message is shown.
     */
    fun validate(): Boolean {
        val msg: String
        if (binding.edtLocationDescription.text.length == 0) {
            msg = getString(R.string.plz_enter_location_desc)
        } else if (!this::selectedType.isInitialized) {
            msg = getString(R.string.plz_check_issue_type)
        } else {
            return true
        }
        MessageHelper.showErrorMessage(requireContext(), msg)
        return false
    }


    /**
     * With attachments, the upload flow is collected by UploadFilesCollector; with none, the
     * request is sent at once with a null file path.
     */
    fun uploadFiles() {
        if (files.isNotEmpty()) {
            lifecycleScope.launch {
                viewModel.uploadImages(files)
                    .collect(UploadFilesCollector(this@AddSupportRequestFragment))
            }
        } else {
            addSupportRequest(null)
        }
    }

    /**
     * The request uses the chosen category id, the notes, the location description, the
     * comma-joined location and the uploaded file path, which may be null.
     */
    fun addSupportRequest(filePath: String?) {
        lifecycleScope.launch {
            viewModel.createSupportRequest(
                selectedType.id,
                binding.edtNotes.text.toString(),
                binding.edtLocationDescription.text.toString(),
                "$selectedLat,$selectedLng,$selectedZLevel",
                filePath
            )
                .collect(object : FlowCollector<Resource<String>> {
                    override suspend fun emit(value: Resource<String>) {
                        when (value.status) {
                            // The form is hidden while the view model shows its loading state.
                            Status.LOADING -> {
                                binding.scrollView.visibility = View.INVISIBLE
                                viewModel.setUiState(UIState.LOADING)
                            }

                            // NONE is treated like SUCCESS: the form is shown again and a
                            // SuccessDialog tagged FACILITY_SERVICE is opened, with its actions
                            // handled by SuccessDialogActions.
                            Status.NONE, Status.SUCCESS -> {
                                viewModel.setUiState(UIState.SUCCESS)
                                binding.scrollView.visibility = View.VISIBLE
                                val bundle = Bundle()
                                bundle.putString("TYPE", "FACILITY_SERVICE")
                                val successDialog = SuccessDialog()
                                successDialog.arguments = bundle
                                successDialog.setDialogActions(SuccessDialogActions(this@AddSupportRequestFragment))
                                fragmentManager?.let { successDialog.show(it, "") }
                            }

                            // FAILURE and ERROR both switch to the server-error state and pass the
                            // message to the error hint, which requires the Resource to carry a
                            // non-null message.
                            Status.FAILURE -> {
                                viewModel.setUiState(UIState.SERVER_ERROR)
                                viewModel.serverErrorHint.value =
                                    ServerErrorModel(value.message!!)
                            }

                            Status.ERROR -> {
                                viewModel.setUiState(UIState.SERVER_ERROR)
                                viewModel.serverErrorHint.value =
                                    ServerErrorModel(value.message!!)
                            }

                            // A network error only shows a message and leaves the UI state and the
                            // form's visibility as they were.
                            Status.NETWORK_ERROR -> {
                                MessageHelper.showErrorMessage(
                                    requireContext(),
                                    getString(R.string.no_internet_connection)
                                )
                            }

                            else -> {}
                        }
                    }
                })
        }
    }
}
