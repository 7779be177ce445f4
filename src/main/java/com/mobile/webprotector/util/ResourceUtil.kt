/*
 * Loads text from raw resources into TextViews and marks fixed phrases within it. One helper bolds
 * headings matched by a regex, and the other turns two legal phrases into links that open a
 * browser. Both set the full text on the view first and then pass each regex match to
 * SpannableTextUtil, so every occurrence is handled separately.
 */
package com.mobile.webprotector.util

import android.content.Context
import android.widget.TextView
import androidx.annotation.RawRes
import com.mobile.webprotector.R
import com.mobile.webprotector.view.listeners.SpanClickListener
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.regex.Pattern

class ResourceUtil {

    companion object {

        fun setBoldText(
            context: Context,
            textView: TextView,
            @RawRes resId: Int
        ) {
            // Alternation of the exact phrases to bold; matching is case-sensitive, and a phrase
            // that appears twice yields two calls.
            val boldText =
                "(Settings|Security & Location|Screen Lock|System|Advanced|System Update|How Web Antivirus protects you|What can happen|How to spot suspicious links:)"
            val pattern = Pattern.compile(boldText)
            val text = getTextFromResource(context, resId = resId)
            val matcher = pattern.matcher(text)
            textView.text = text
            while (matcher.find()) {
                SpannableTextUtil.setBoldText(
                    textView,
                    matcher.group()
                )
            }
        }

        fun setClickableText(
            scrollingTextView: TextView,
            context: Context
        ) {
            val clickableText = "(Privacy Policy|Terms and Conditions)"
            val pattern = Pattern.compile(clickableText)
            val text = getTextFromResource(context, R.raw.payment_rules)
            val matcher = pattern.matcher(text)
            scrollingTextView.text = text
            while (matcher.find()) {
                // Each match picks its own URL. Anything other than an exact "Privacy Policy"
                // match gets the terms link, and the chosen value is captured by the listener
                // below.
                val url = if (matcher.group() == "Privacy Policy")
                    AppConstants.PRIVACY_POLICY_LINK
                else
                    AppConstants.TERMS_OF_USE_LINK
                SpannableTextUtil.setOnTextClick(
                    scrollingTextView, matcher.group(),
                    object : SpanClickListener {
                        override fun onTextClick() {
                            context.startActivity(
                                ScreenRoutingUtil.getUrlIntent(
                                    url
                                )
                            )
                        }
                    })
            }
        }

        private fun getTextFromResource(context: Context, @RawRes resId: Int): String {
            val inputStream: InputStream = context.resources.openRawResource(resId)
            val byteArrayOutputStream = ByteArrayOutputStream()
            try {
                // Copies the stream one byte at a time until read returns -1 at the end of the
                // stream.
                var i = inputStream.read()
                while (i != -1) {
                    byteArrayOutputStream.write(i)
                    i = inputStream.read()
                }
                inputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // On an IOException the bytes read so far are returned; toString decodes them with the
            // platform default charset.
            return byteArrayOutputStream.toString()
        }

    }

}
