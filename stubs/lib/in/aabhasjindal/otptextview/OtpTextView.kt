// Stand-in for OtpTextView of in.aabhasjindal.otptextview (not served by Maven):
// a FrameLayout around one numeric EditText limited to otpLength digits, reporting edits to otpListener.
package `in`.aabhasjindal.otptextview

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout

class OtpTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Fixed at 4 here, unlike the real OtpTextView, which takes its length from a layout
     * attribute.
     */
    val otpLength = 4
    var otpListener: OTPListener? = null

    private val editText = EditText(context).apply {
        inputType = InputType.TYPE_CLASS_NUMBER
        filters = arrayOf(InputFilter.LengthFilter(otpLength))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val code = s?.toString().orEmpty()
                otpListener?.onInteractionListener()
                if (code.length == otpLength) otpListener?.onOTPComplete(code)
            }
        })
    }

    init {
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    val otp: String?
        get() = editText.text?.toString()

    fun setOTP(otp: String) = editText.setText(otp)
}
