// Stand-in for OTPListener of in.aabhasjindal.otptextview (not served by Maven):
// told by OtpTextView of every edit and of a complete code.
package `in`.aabhasjindal.otptextview

interface OTPListener {
    fun onInteractionListener()
    fun onOTPComplete(otp: String)
}
