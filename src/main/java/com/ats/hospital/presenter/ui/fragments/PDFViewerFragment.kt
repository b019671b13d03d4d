/*
 * Shows a PDF report inside its host activity, either by downloading a URL passed in the arguments
 * or by first asking ReportsVM to generate a report URL and then downloading that. onViewCreated
 * reads the arguments and sets needToGenerate, and initUI uses it to pick the path. Both download
 * paths end the same way: they rename the file to a .pdf extension, render it in pdfView, set
 * viewModel.uiState to SUCCESS and show the activity's share button. uiState drives the loading,
 * server error and no internet layouts bound in onCreateView. disposable holds the running
 * download, and onDestroyView disposes it.
 */
package com.ats.hospital.presenter.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.ats.hospital.App
import com.ats.hospital.BuildConfig
import com.ats.hospital.R
import com.ats.hospital.databinding.FragmentPdfViewerBinding
import com.ats.hospital.domain.model.pdf.GeneratePDFRequest
import com.ats.hospital.presenter.ui.activities.PdfActivity
import com.ats.hospital.presenter.viewmodels.ReportsVM
import com.ats.hospital.presenter.viewmodels.base.EmptyLayoutCallbacks
import com.ats.hospital.presenter.viewmodels.base.ServerErrorModel
import com.ats.hospital.presenter.viewmodels.base.UIState
import com.ats.hospital.presenter.viewmodels.base.ValidationCallbacks
import com.ats.hospital.utils.DataHelper
import com.ats.hospital.utils.LoggerHelper
import com.ats.hospital.utils.MessageHelper
import com.ats.hospital.utils.NetworkUtils
import com.ats.hospital.utils.PDFUtils.downloadPDF
import com.github.barteksc.pdfviewer.util.FitPolicy
import com.mindorks.retrofit.coroutines.utils.Status
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.io.File
import javax.inject.Inject
import zlc.season.rxdownload4.download
import zlc.season.rxdownload4.manager.file
import zlc.season.rxdownload4.manager.manager

@AndroidEntryPoint(BaseFragment::class)
class PDFViewerFragment : Hilt_PDFViewerFragment(), EmptyLayoutCallbacks, ValidationCallbacks {
    /**
     * Assigned in onCreateView. viewPdfFile and the download callbacks read it, so they must run
     * after that.
     */
    lateinit var binding: FragmentPdfViewerBinding

    /**
     * Only one of pdfRequest and pdfURL comes from the arguments, chosen by needToGenerate. On the
     * generate path, pdfURL is set later from the server response, and reading it before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var pdfRequest: GeneratePDFRequest
    lateinit var pdfURL: String
    lateinit var docName: String

    /**
     * Set only after a download succeeds. The share click checks isInitialized, so tapping share
     * before then does nothing.
     */
    lateinit var pdfFile: File

    /**
     * Replaced by each new download, so it refers to the latest subscription only.
     */
    private var disposable: Disposable? = null

    var needToGenerate: Boolean = false///Define the need to generate url for report
    ///This variable defines that we will share pdf after download it from url
    var sharePDFAfterDownload: Boolean = false

    @Inject
    lateinit var viewModelAssistedFactory: ReportsVM.Factory

    /**
     * Created lazily on first access, which happens in onCreateView through the binding setup.
     */
    val viewModel: ReportsVM by viewModels {
        ReportsVM.provideFactory(viewModelAssistedFactory, this, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_pdf_viewer, container, false
        )
        // Without a lifecycle owner, LiveData-backed binding expressions would not refresh.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel
        binding.lytLoading.setLoading(viewModel.uiState)
        binding.serverError.setUiStateServerError(viewModel.uiState)
        binding.serverError.setError(viewModel.serverErrorHint)
        binding.noInternet.setNoInternetConnection(viewModel.uiState)

        viewModel.emptyLayoutCallbacks = this

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing file name falls back to "file_name". A missing boolean below reads as false,
        // which selects the direct-download path.
        docName = requireArguments().getString("KEY_FILE_NAME") ?: "file_name"
        needToGenerate = requireArguments().getBoolean("KEY_NEED_TO_GENERATE")
        sharePDFAfterDownload = requireArguments().getBoolean("KEY_DO_SHARE")
        if (needToGenerate) {
            // Throws if the request extra is absent or is not a GeneratePDFRequest.
            pdfRequest = requireArguments().getSerializable("KEY_PDF_REQUEST") as GeneratePDFRequest
        } else {
            // Throws a NullPointerException when neither a request nor a URL was supplied.
            pdfURL = requireArguments().getString("KEY_URL")!!
        }
        initUI()
    }

    override fun onDestroyView() {
        // A download still running would otherwise call back into this fragment once it has left
        // its activity; initUI starts it again when a new view is made.
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun initUI() {
        if (needToGenerate) {
            generatePDFURL()
        } else {
            downloadPdfReport()
        }
        // The share button belongs to PdfActivity, so it is wired only when that is the host.
        if (activity is PdfActivity)
            (activity as PdfActivity).shareButton.setOnClickListener {
                if (this::pdfFile.isInitialized) {
                    sharePdfFile(requireActivity(), pdfFile)
                }
            }
    }

    private fun downloadPdfReport() {
        viewModel.uiState = UIState.LOADING
        // The target name is a fixed string built from the package name, not from docName, so
        // every direct download uses the same name. The callback's !! below relies on file being
        // non-null whenever e is null.
        disposable = pdfURL.downloadPDF(
            fileName = App.appContext.packageName + "_pdfRequest.reportName",
            context = requireContext(),
            isRetryClicked = false, callback = { file: File?, e: Throwable? ->
                if (e == null) {
                    this.pdfFile = file!!
                    pdfFile = changeExtension(pdfFile, "pdf")
                    viewPdfFile(pdfFile)
                    viewModel.uiState = UIState.SUCCESS

                    (requireActivity() as? PdfActivity)?.shareButton?.visibility = View.VISIBLE
                } else {
                    (requireActivity() as? PdfActivity)?.shareButton?.visibility = View.INVISIBLE
                    LoggerHelper.error(">>>>> ${e.printStackTrace()}")
                    viewModel.uiState = UIState.SERVER_ERROR
                    // Gives the server error layout a message, using the default text when the
                    // exception has none.
                    viewModel.serverErrorHint.value =
                        ServerErrorModel(e.message ?: "Something went wrong!!")
                    MessageHelper.showErrorMessage(
                        requireContext(),
                        e.message ?: "Something went wrong!!"
                    )
                }

            }
        )
    }

    /**
     * Renders with vertical scrolling, starts at the first page, and fits each page to both width
     * and height. The view is made visible as soon as load() is called. A load error in onError
     * hides it again and switches the screen to the server error state.
     */
    fun viewPdfFile(file: File) {
        LoggerHelper.error("download File: ${file.path}")
        LoggerHelper.error("download File absolutePath : ${file.absolutePath}")
        LoggerHelper.error("download File: ${file.toPath()}")
        binding.pdfView.fromFile(file)
            .enableSwipe(true) // allows to block changing pages using swipe
            .swipeHorizontal(false).enableDoubletap(true)
            .defaultPage(0).spacing(0).autoSpacing(true)
            .pageFitPolicy(FitPolicy.BOTH)
            .fitEachPage(true)
            .onError {
                it?.printStackTrace()
                LoggerHelper.error("onError: ${it?.message}")
                binding.pdfView.visibility = View.INVISIBLE
                viewModel.uiState = UIState.SERVER_ERROR
                viewModel.serverErrorHint.value =
                    ServerErrorModel(it?.message ?: "Something went wrong")
            }
            .load()
        binding.pdfView.visibility = View.VISIBLE
    }

    /**
     * Used only on the generate path, after pdfURL has been built. It casts the activity to
     * PdfActivity in every callback, so it requires that host. onNext arrives with progress and
     * keeps the loading state. onComplete asks the download manager for the file that belongs to
     * this URL.
     */
    private fun start() {
        viewModel.uiState = UIState.LOADING
        disposable = pdfURL.download()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = {
                    viewModel.uiState = UIState.LOADING
                    (activity as PdfActivity).shareButton.visibility = View.INVISIBLE
                },
                onError = {
                    (activity as PdfActivity).shareButton.visibility = View.INVISIBLE
                    LoggerHelper.error(">>>>> ${it.printStackTrace()}")
                    viewModel.uiState = UIState.SERVER_ERROR
                    viewModel.serverErrorHint.value =
                        ServerErrorModel(it.message ?: "Something went wrong!!")
                    MessageHelper.showErrorMessage(
                        requireContext(),
                        it.message ?: "Something went wrong!!"
                    )
                },
                onComplete = {
                    pdfFile = pdfURL.manager().file()
                    pdfFile = changeExtension(pdfFile, "pdf")
                    viewPdfFile(pdfFile)
                    viewModel.uiState = UIState.SUCCESS

                    (activity as PdfActivity).shareButton.visibility = View.VISIBLE

                }
            )
    }

    fun generatePDFURL() {
        // Checks connectivity before calling the server. With no network, only the NETWORK_ERROR
        // state is set.
        if (NetworkUtils.isNetworkAvailable()) {
            // Observed with viewLifecycleOwner, so updates stop once the view is destroyed.
            viewModel.generatePDFURL(pdfRequest)
                .observe(viewLifecycleOwner,
                    Observer { resource ->
                        when (resource?.status) {
                            Status.LOADING -> {
                                (activity as PdfActivity).shareButton.visibility = View.INVISIBLE
                                viewModel.uiState = UIState.LOADING
                            }
                            Status.SUCCESS -> {
                                viewModel.uiState = UIState.SUCCESS
                                // The report URL is appended unencoded. For example, root R and
                                // report URL X give RReportViewer?reporturl=X. A null reportUrl
                                // throws here.
                                pdfURL =
                                    "${DataHelper.serverRoot}ReportViewer?reporturl=${resource.data?.reportUrl!!}"
                                // SUCCESS is set just above, and start() immediately sets LOADING
                                // again for the download.
                                start()
                            }
                            // FAILURE and ERROR both set only SERVER_ERROR and leave
                            // serverErrorHint unchanged.
                            Status.FAILURE -> {
                                viewModel.uiState = UIState.SERVER_ERROR
                            }
                            Status.ERROR -> {
                                viewModel.uiState = UIState.SERVER_ERROR
                            }
                            else -> {}
                        }
                    }
                )
        } else {
            viewModel.uiState = UIState.NETWORK_ERROR
        }
    }

    private fun sharePdfFile(context: Activity, file: File) {
        LoggerHelper.error("sharePdfFile :: Path: ${file.name}")
        // The authority is the application id plus ".provider" and must match a FileProvider
        // declared in the manifest. getUriForFile throws IllegalArgumentException for a path
        // outside the provider's configured roots, and it runs before the exists check.
        val fileUri = FileProvider.getUriForFile(context, BuildConfig.APPLICATION_ID + ".provider", file)
        if (file.exists()) {
            val intent = Intent(Intent.ACTION_SEND)
            // Lets the receiving app read the content URI without holding storage permission.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            intent.setDataAndType(fileUri, "application/pdf")
            intent.putExtra(Intent.EXTRA_STREAM, fileUri)
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.sharing_file))
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_file))
            context.startActivity(Intent.createChooser(intent, "Choose an app"))
        } else {
            LoggerHelper.error("File is not exist")
        }
    }
    /**
     * Drops the text after the last dot and appends the new extension. For example, "report.tmp"
     * becomes "report.pdf", "a.b.c" becomes "a.b.pdf" and "report" becomes "report.pdf". A name
     * such as ".hidden" becomes ".pdf".
     */
    fun changeExtension(file: File, extension: String): File {
        var filename = file.name
        if (filename.contains(".")) {
            filename = filename.substring(0, filename.lastIndexOf('.'))
        }
        val newName = "$filename.$extension"
        val newFile = File(file.parentFile, newName)
        // renameTo moves the file on disk. Its result is only logged, so newFile is returned even
        // when the rename fails.
        val status = file.renameTo(newFile)
        LoggerHelper.error("changeExtension::::: ${newFile.path}")
        LoggerHelper.error("changeExtension::::: status ${status}")
        return newFile
    }


    /**
     * The ValidationCallbacks and EmptyLayoutCallbacks hooks below have empty bodies, so none of
     * these callbacks, including the two retry clicks, changes any state in this fragment.
     */
    override fun onSuccess(message: String) {


    }

    override fun onFailure(message: String, resourceId: Int) {
    }

    override fun onServerErrorRetryClicked() {
    }

    override fun onNoInternetRetryClicked() {

    }
}
