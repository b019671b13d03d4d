/*
 * Lets the user collect attachments from the camera, the gallery or a PDF picker, shows them in a
 * three-column grid, and hands the list to the view model for upload. Every source ends in
 * addFile, which appends to the files list that the adapter shows and that uploadFiles later
 * submits. The activity-result launchers are registered in onViewCreated; the launch calls use ?.
 * and so do nothing before that. The camera path needs the uri field to last until its result
 * arrives, so uri is saved with the instance state. Loading, server-error and no-internet layouts
 * follow the view model's uiState, and their retry buttons run the upload again.
 */
package com.ats.hospital.presenter.ui.fragments.attachments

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
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.ats.hospital.BuildConfig
import com.ats.hospital.R
import com.ats.hospital.databinding.FragmentAddAttachmentsBinding
import com.ats.hospital.presenter.models.FeedbackAttachmentFile
import com.ats.hospital.presenter.ui.activities.SharedActivity
import com.ats.hospital.presenter.ui.adapters.AddProfileAttachmentsAdapter
import com.ats.hospital.presenter.ui.adapters.GridSpacingItemDecoration
import com.ats.hospital.presenter.ui.fragments.BaseFragment
import com.ats.hospital.presenter.ui.fragments.complaint.SelectFileTypeBottomSheet
import com.ats.hospital.presenter.viewmodels.ProfileAttachmentVM
import com.ats.hospital.presenter.viewmodels.base.EmptyLayoutCallbacks
import com.ats.hospital.presenter.viewmodels.base.ServerErrorModel
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.presenter.viewmodels.base.ValidationCallbacks
import com.ats.hospital.utils.AttachmentsUtils
import com.ats.hospital.utils.MessageHelper
import com.ats.hospital.utils.NetworkUtils
import com.mindorks.retrofit.coroutines.utils.Status
import dagger.hilt.android.AndroidEntryPoint
import io.vrinda.kotlinpermissions.PermissionCallBack
import java.io.File
import java.util.Random
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseFragment::class)
class AddProfileAttachments : Hilt_AddProfileAttachments(), SelectFileTypeBottomSheet.BottomSheetAction,
    AddProfileAttachmentsAdapter.AdapterActions,
    EmptyLayoutCallbacks,
    ValidationCallbacks {
    /**
     * The view model is created lazily, on first read in onCreateView, after Hilt has injected
     * viewModelAssistedFactory; reading it earlier would hit an uninitialized lateinit.
     */
    val viewModel by viewModels<ProfileAttachmentVM> {
        ProfileAttachmentVM.provideFactory(viewModelAssistedFactory, this, this)
    }

    @Inject
    lateinit var viewModelAssistedFactory: ProfileAttachmentVM.Factory
    lateinit var adapter: AddProfileAttachmentsAdapter
    private var cameraLauncher: ActivityResultLauncher<Uri>? = null
    private var pdfLauncher: ActivityResultLauncher<Intent>? = null
    private var imageLauncher: ActivityResultLauncher<PickVisualMediaRequest>? = null
    private var imageLauncherBefore30: ActivityResultLauncher<Intent>? = null
    /**
     * Holds the content address that the camera writes into: set by captureImage or restored from
     * saved state, and read by the TakePicture callback.
     */
    lateinit var uri: Uri
    lateinit var file: File

    lateinit var binding: FragmentAddAttachmentsBinding
    /**
     * Shared with the adapter and passed whole to uploadFiles, so the grid and the upload work
     * from the same entries in the same order.
     */
    val files = ArrayList<FeedbackAttachmentFile>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_add_attachments,
            container,
            false
        )
        // Lets the bound layout observe LiveData from the view model, such as uiState driving the
        // loading and error layouts below.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        binding.lytLoading.setLoading(viewModel.uiState)
        binding.serverError.setUiStateServerError(viewModel.uiState)
        binding.serverError.setError(viewModel.serverErrorHint)
        binding.noInternet.setNoInternetConnection(viewModel.uiState)
        viewModel.setEmptyLayoutCallbacks(this)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Restored before the camera callback is registered, so a picture result delivered to a
        // recreated fragment still reads the address the camera wrote to instead of an
        // uninitialized field.
        savedInstanceState?.getParcelable<Uri>("KEY_CAMERA_URI")?.let { uri = it }
        cameraLauncher = registerForActivityResult(
            ActivityResultContracts.TakePicture()
        ) { success ->
            if (success) {
                addFile(uri, "IMAGE")

            }
        }

        // On API 30 and above the system photo picker is used; below that a plain activity result
        // is used. Only one of the two image launchers is ever assigned, and the other stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            imageLauncher = registerForActivityResult(
                ActivityResultContracts.PickVisualMedia()
            ) { uri ->
                if (uri != null)
                    // This uri is the lambda parameter, which shadows the field; a null means the
                    // user closed the picker without choosing.
                    addFile(uri, "IMAGE")

            }
        } else {
            imageLauncherBefore30 = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) {
                if (it.resultCode == Activity.RESULT_OK) {
                    it.data?.let { intent ->
                        Log.e("ClinicApp", "URI: ${intent.data}")
                        addFile(intent.data!!, "IMAGE")
                    }
                }
            }
        }


        pdfLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            // The result code is not checked here; a result with no data intent adds nothing.
            it.data?.let { intent ->
                addFile(intent.data!!, "PDF")
            }
        }
        initUI()
    }

    fun initUI(){
        (activity as SharedActivity).setTitle(getString(R.string.add_attachments))
        (activity as SharedActivity).backButton.setOnClickListener {
            (activity as SharedActivity).onBackPressed()
        }
            // Left and right spacing share one dimension and bottom spacing has its own, passed in
            // that order to GridSpacingItemDecoration.
            val spanCount = 3 // 3 columns
            val spacing = resources.getDimensionPixelSize(R.dimen.rv_add_attachment_item_spacing_left_right)
            binding.recList.layoutManager = GridLayoutManager(context, spanCount)
            binding.recList.isNestedScrollingEnabled = false
            binding.recList.addItemDecoration(
                GridSpacingItemDecoration(
                    spacing, spacing, resources.getDimensionPixelSize(
                        R.dimen.rv_add_attachment_item_spacing_bottom
                    )
                )
            )
            adapter = AddProfileAttachmentsAdapter(requireContext(), files, true)
            binding.recList.adapter = adapter
            adapter.notifyDataSetChanged()
            adapter.setAdapterActions(this)


            // The empty-state add button shows at first; addFile hides it and shows the FAB and
            // submit button once the list has entries.
            binding.addAttachment.addAttachmentRoot.visibility=View.VISIBLE
            binding.addAttachment.addAttachmentRoot.setOnClickListener {
                // Both entry points open the same bottom sheet on the child fragment manager and
                // register this fragment as its action, so the choice comes back to
                // onPDFFileTypeSelected, onGalleryImageSelected or onCameraImageSelected.
                SelectFileTypeBottomSheet.newInstance(Bundle()).apply {
                    show(this@AddProfileAttachments.childFragmentManager, this.tag)
                    setBottomSheetAction(this@AddProfileAttachments)
                }
            }
            binding.fab.setOnClickListener {
                SelectFileTypeBottomSheet.newInstance(Bundle()).apply {
                    show(this@AddProfileAttachments.childFragmentManager, this.tag)
                    setBottomSheetAction(this@AddProfileAttachments)
                }
            }

            binding.btnSubmit.setOnClickListener {
                uploadFiles()
            }
    }

    override fun onPDFFileTypeSelected() {
        selectPDF()
    }

    override fun onGalleryImageSelected() {
        // Passes both launchers; one of them is null depending on the API level chosen in
        // onViewCreated.
        AttachmentsUtils.pickImage(imageLauncherBefore30, imageLauncher)
    }

    override fun onCameraImageSelected() {
        // Camera access is asked for first, and captureImage runs only from the granted callback.
        requestCameraPermission()
    }


    /**
     * The type string ("IMAGE" or "PDF") is stored with the address and the whole grid is
     * refreshed.
     */
    fun addFile(uri: Uri, type: String) {
        val data = FeedbackAttachmentFile(type, uri)
        files.add(data)
        adapter.notifyDataSetChanged()
        if (files.isNotEmpty()) {
            binding.addAttachment.addAttachmentRoot.visibility = View.GONE
            binding.fab.visibility = View.VISIBLE
            binding.btnSubmit.visibility = View.VISIBLE
        }
    }

    fun selectPDF() {
        // ACTION_GET_CONTENT with the application/pdf MIME type lets any document provider return
        // a single PDF address.
        var intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "application/pdf"
        pdfLauncher?.launch(intent)
    }

    fun captureImage() {
        // The name is "image_" plus a number from 20 to 1000019; for example, nextInt returning
        // 512 gives "image_532". The file sits in app-private storage.
        file = File(
            requireActivity().filesDir,
            "image_" + (Random().nextInt(1000000) + 20)
        )
        // The authority must match the FileProvider declared for the app, or getUriForFile throws;
        // the camera app writes through this content address, not a file path.
        uri = FileProvider.getUriForFile(
            requireActivity(),
            BuildConfig.APPLICATION_ID + ".provider",
            file
        )
        cameraLauncher?.launch(uri)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The camera may return to a screen made again after the app was closed; it reads uri.
        if (this::uri.isInitialized) outState.putParcelable("KEY_CAMERA_URI", uri)
    }



    private fun requestCameraPermission() {
        val permissionArray = arrayOf(Manifest.permission.CAMERA)
        requestPermissions(permissionArray, object : PermissionCallBack {
            override fun permissionGranted() {
                super.permissionGranted()
                captureImage()
            }

            override fun permissionDenied() {
                super.permissionDenied()
                // On denial nothing is launched and only an error message is shown.
                MessageHelper.showErrorMessage(requireContext(), "Camera permission")
                Log.e("WRITE_EXTERNAL_STORAGE permissions", "Denied")
            }
        })
    }

    override fun onDeleteMediaClicked(file: FeedbackAttachmentFile, position: Int) {
            // The emptiness check reads files, so it reflects this removal only when the adapter
            // removes from the list it was given.
            adapter.removeItem(position)
            if (files.isEmpty()){
                binding.addAttachment.addAttachmentRoot.visibility = View.VISIBLE
                // INVISIBLE keeps the space of the FAB and submit button, whereas addFile hides
                // the add button with GONE.
                binding.fab.visibility = View.INVISIBLE
                binding.btnSubmit.visibility = View.INVISIBLE
            }
    }

    override fun onAttachmentClicked(view: View, item: FeedbackAttachmentFile, position: Int) {
    }



    fun uploadFiles(){
        // Without a network the upload is not attempted and only a message is shown. Collection
        // runs in the fragment's lifecycleScope, so it stops when the fragment is destroyed.
        if (NetworkUtils.isNetworkAvailable()){
            lifecycleScope.launch {
                viewModel.uploadFiles(files).collect(
                    UploadFilesCollector(this@AddProfileAttachments)
                )
            }
        }else{
            MessageHelper.showErrorMessage(requireContext(),getString(R.string.no_internet_connection))
        }
    }

    fun addAttachment(path: String){
        if (NetworkUtils.isNetworkAvailable()){
            lifecycleScope.launch {
                // Statuses map to UI states: LOADING hides the content and shows the loader; ERROR
                // and FAILURE show the server-error layout with the status message; other statuses
                // do nothing.
                viewModel.addPatientAttachment(path).collect {
                    when(it.status){
                        Status.SUCCESS -> {
                            // An empty or null message in the response data counts as success; any
                            // text there is shown as a server error.
                            if (it.data?.message.isNullOrEmpty()) {
                                // The wait for the attachment response runs on the IO dispatcher,
                                // in a child of the fragment's scope.
                                lifecycleScope.launch(Dispatchers.IO){
                                    awaitAttachmentResponse(this@AddProfileAttachments)
                                }

                            } else {
                                viewModel.setUiState(UIState.SERVER_ERROR)
                                viewModel.serverErrorHint.value =
                                    ServerErrorModel(message = it.data?.message?:getString(R.string.server_error))
                            }
                        }
                        Status.ERROR -> {
                            viewModel.setUiState(UIState.SERVER_ERROR)
                            viewModel.serverErrorHint.value =
                                ServerErrorModel(message = it.message!!)

                        }
                        Status.LOADING -> {
                            binding.lytContent.visibility = View.INVISIBLE
                            viewModel.setUiState(UIState.LOADING)
                        }
                        Status.FAILURE ->{
                            viewModel.setUiState(UIState.SERVER_ERROR)
                            viewModel.serverErrorHint.value =
                                ServerErrorModel(message = it.message!!)
                        }
                        else -> {}
                    }
                }
            }
        }else{
            MessageHelper.showErrorMessage(requireContext(), getString(R.string.no_internet_connection))
        }
    }




    /**
     * Both retry buttons send the whole current list again, not just the entries that failed.
     */
    override fun onNoInternetRetryClicked() {
        uploadFiles()
    }

    override fun onServerErrorRetryClicked() {
        uploadFiles()
    }

    override fun onFailure(message: String, resourceId: Int) {
    }

    override fun onSuccess(message: String) {
    }
}
