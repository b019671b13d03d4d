/*
 * Supplies data-binding adapters for layouts: a boolean "visible" attribute, two-way binding for
 * an OTP entry view, and an expand/collapse toggle for a card holding scrollable text. The OTP
 * parts work as a pair. The "otp" adapter pushes model values into the view, and the listener
 * adapter reports each interaction or completion so binding reads the value back through getOtp.
 * The expand adapter only wires listeners, and every change happens later when the arrow is
 * tapped.
 */
package com.ats.hospital.presenter.viewmodels.base

import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.databinding.BindingAdapter
import androidx.databinding.InverseBindingListener
import androidx.databinding.InverseBindingMethod
import androidx.databinding.InverseBindingMethods
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import `in`.aabhasjindal.otptextview.OTPListener
import `in`.aabhasjindal.otptextview.OtpTextView
import kotlin.jvm.JvmStatic

/**
 * Tells data binding to read the "otp" attribute back via getOtp, which pairs with the
 * "otpAttrChanged" adapter below.
 */
@InverseBindingMethods(
    InverseBindingMethod(type = OtpTextView::class, attribute = "otp", method = "getOtp")
)
object BindingUtils {


    @BindingAdapter("visible")
    @JvmStatic
    fun setVisible(view: View, visible: Boolean) {
        // A false value gives GONE rather than INVISIBLE, so the view also gives up its layout
        // space.
        if (visible) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    @BindingAdapter("otp")
    @JvmStatic
    fun setText(otpView: OtpTextView, text: String?) {
        // Skipping equal text stops a loop in which setting the OTP fires the listener, which
        // pushes the same value back and sets it again. A null value is ignored, so the view keeps
        // its current digits.
        if (text != null && text != otpView.otp)
            otpView.setOTP(text)
    }


    @BindingAdapter("otpAttrChanged")
    @JvmStatic
    fun setListener(otpView: OtpTextView, listener: InverseBindingListener?) {
        // With a null listener nothing is installed, and any earlier otpListener stays on the
        // view.
        listener?.let {
            otpView.otpListener = object : OTPListener {
                override fun onInteractionListener() {
                    it.onChange()
                }

                override fun onOTPComplete(otp: String) {
                    it.onChange()
                }
            }
        }
    }

    /**
     * With requireAll, this runs only when all four attributes are set on the arrow button, though
     * list may still bind to null.
     */
    @BindingAdapter(
        "contentTxt", "scrollBar", "mainCard", "list", requireAll = true
    )
    @JvmStatic
    fun expandOrCollapseContent(
        arrowBtn: AppCompatImageButton,
        contentTxt: AppCompatTextView,
        scrollBar: ScrollView,
        mainCard: MaterialCardView,
        recyclerView: RecyclerView?,
    ) {

        // Touches on the list let ancestors of the scroll view intercept again, and returning
        // false leaves the list's own touch handling in place.
        recyclerView?.setOnTouchListener { view, _ ->
            (scrollBar.parent).requestDisallowInterceptTouchEvent(false)
            view.performClick()
            false
        }

        // Blocking interception above the scroll view lets a drag over this text scroll the
        // scroll view instead of the surrounding container.
        contentTxt.setOnTouchListener { view, _ ->
            (scrollBar.parent).requestDisallowInterceptTouchEvent(true)
            view.performClick()
            // Returning true consumes the event, so the text view's default touch handling does
            // not run.
            true
        }


        arrowBtn.setOnClickListener {
            val lp: ViewGroup.LayoutParams = mainCard.layoutParams
            // The arrow's rotation is the only stored state, and 180 means expanded. Tapping while
            // expanded collapses to two lines and a wrap-content height. Otherwise the text
            // expands to up to 200 lines inside a fixed 1050-pixel card.
            if (arrowBtn.rotation == 180f) {
                arrowBtn.rotation = 0f
                contentTxt.maxLines = 2
                scrollBar.isScrollbarFadingEnabled = false
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                arrowBtn.rotation = 180f
                contentTxt.maxLines = 200
                scrollBar.isScrollbarFadingEnabled = true
                lp.height = 1050
            }
            // Reassigning the layout params makes the card request a new layout with the changed
            // height.
            mainCard.layoutParams = lp
        }
    }
}
