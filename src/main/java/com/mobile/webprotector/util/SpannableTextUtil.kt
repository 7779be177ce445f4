package com.mobile.webprotector.util

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.widget.TextView
import com.mobile.webprotector.view.listeners.SpanClickListener

class SpannableTextUtil() {

    companion object {

        fun setBoldText(textView: TextView, phrase: String) {
            setSpan(textView, phrase, StyleSpan(Typeface.BOLD))
        }

        /**
         * The click goes through ClickSpan, which needs the link movement method on the view.
         */
        fun setOnTextClick(textView: TextView, phrase: String, spanClickListener: SpanClickListener) {
            setSpan(textView, phrase, ClickSpan(spanClickListener))
            textView.movementMethod = LinkMovementMethod.getInstance()
        }

        /**
         * ResourceUtil passes each occurrence of a phrase once, so this spans the first occurrence
         * that has no span of the same kind yet, keeping the spans already on the text.
         */
        private fun setSpan(textView: TextView, phrase: String, span: Any) {
            val text = SpannableString.valueOf(textView.text)
            var start = text.indexOf(phrase)
            while (start >= 0 && text.getSpans(start, start + phrase.length, span.javaClass).isNotEmpty())
                start = text.indexOf(phrase, start + 1)
            if (start >= 0) text.setSpan(span, start, start + phrase.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            textView.text = text
        }
    }
}
