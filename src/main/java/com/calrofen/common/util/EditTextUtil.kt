/*
 * Restricts what an EditText accepts. Two methods install an InputFilter that checks each edit by
 * building the text it would produce and matching it against a decimal pattern, and three add
 * TextWatchers that repair the text after it changes. Each watcher method adds a new listener per
 * call, except setMaxInputLength, which keeps its watcher in the view tag so a repeat call swaps
 * it out. Watchers that edit the text re-trigger themselves.
 */
package com.calrofen.common.util

import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.EditText

object EditTextUtil {

    /**
     * 只允许输入最多一位小数的数字
     */
    fun edtInputNumberOne(editText: EditText) {
        val inputFilters = arrayOfNulls<InputFilter>(1)
        // The candidate is dest with [dstart, dend) replaced by the inserted slice; null accepts
        // the edit and an empty string drops all of it, e.g. typing 4 after 12.3 gives 12.34,
        // which fails, while an empty field matches, so clearing passes.
        inputFilters[0] = InputFilter { source, start, end, dest, dstart, dend ->
            val sourceText = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
            if (Regex("^\\d*\\.?\\d{0,1}$").matches(sourceText)) {
                return@InputFilter null
            }
            ""
        }
        // Assigning filters replaces any already on the view, such as a length limit from the
        // layout.
        editText.filters = inputFilters
    }

    /**
     * 只允许输入数字、点和逗号，最多一位小数
     */
    fun edtInputNumberWithComma(editText: EditText) {
        val inputFilters = arrayOfNulls<InputFilter>(1)
        inputFilters[0] = InputFilter { source, start, end, dest, dstart, dend ->
            val sourceText = dest.replaceRange(dstart, dend, source.subSequence(start, end)).toString()
            // A dot or a comma may stand once as the decimal mark: "5,6" and "5.6" pass but "5,67"
            // does not. A rejection drops the whole insertion.
            if (Regex("^\\d*[.,]?\\d{0,1}$").matches(sourceText)) {
                return@InputFilter null
            }
            ""
        }
        editText.filters = inputFilters
    }

    ///点击空格无效
    fun prohibitedStartInputSpace(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                // Removing the first character notifies the watchers again, so afterTextChanged
                // repeats until the text no longer starts with whitespace; pasting three spaces
                // before a word strips all three.
                if (!s.isEmpty() && Character.isWhitespace(s[0])) {
                    s.delete(0, 1)
                }
            }
        })
    }

    /**
     * 禁止输入emoji
     */
    fun prohibitedStartInputSpaceAndEmoji(editText: EditText) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (!s.isEmpty() && Character.isWhitespace(s[0])) {
                    s.delete(0, 1)
                }
                // Compiled again on every change; a match anywhere removes every matching sequence
                // from the whole text, not just from the inserted part.
                val reg = Regex("[\uD83C\uDF00-\uD83D\uDDFF]|[\uD83E\uDD00-\uD83E\uDDFF]|[\uD83D\uDE00-\uD83D\uDE4F]|[\uD83D\uDE80-\uD83D\uDEFF]|[\u2600-\u26FF]\uFE0F?|[\u2700-\u27BF]\uFE0F?|[\uD83D\uDC00-\uD83D\uDFFF]|[\uD83C\uDDE0-\uD83C\uDDFF]|[\uD83C\uDD70-\uD83C\uDD71]|[\uD83C\uDD7E-\uD83C\uDD7F]|[\uD83C\uDD8E]|[\uD83C\uDD91-\uD83C\uDD9A]|[\uD83C\uDDC0]|[\uD83C\uDDC1]|[\uD83C\uDDC2]|[\uD83C\uDDFF]|[\u203C\uFE0F]|[\u2049\uFE0F]|[\u25AA\uFE0F]|[\u25AB\uFE0F]|[\u25B6\uFE0F]|[\u25C0\uFE0F]|[\u25FB-\u25FE]|[\u2601\uFE0F]|[\u260E\uFE0F]|[\u2611\uFE0F]|[\u2614-\u2615]|[\u2618\uFE0F]|[\u261D\uFE0F]|[\u2620\uFE0F]|[\u2622-\u2623]|[\u2626\uFE0F]|[\u262A\uFE0F]|[\u262E-\u262F]|[\u2638-\u263A]|[\u2640\uFE0F]|[\u2642\uFE0F]|[\u2648-\u2653]|[\u2660\uFE0F]|[\u2663\uFE0F]|[\u2665-\u2666]|[\u2668]|[\u267B\uFE0F]|[\u267F\uFE0F]|[\u2693\uFE0F]|[\u26A0-\u26A1]|[\u26AA-\u26AB]|[\u26BD-\u26BE]|[\u26C4-\u26C5]|[\u26C8\uFE0F]|[\u26CE-\u26CF]|[\u26D1\uFE0F]|[\u26D3-\u26D4]|[\u26E9-\u26EA]|[\u26F0-\u26F5]|[\u26F7-\u26FA]|[\u26FD\uFE0F]|[\u2702\uFE0F]|[\u2705\uFE0F]|[\u2708-\u270D]|[\u270F\uFE0F]|[\u2712\uFE0F]|[\u2714\uFE0F]|[\u2716\uFE0F]|[\u271D\uFE0F]|[\u2721\uFE0F]|[\u2728\uFE0F]|[\u2733-\u2734]|[\u2744\uFE0F]|[\u2747\uFE0F]|[\u274C\uFE0F]|[\u274E\uFE0F]|[\u2753-\u2755]|[\u2757\uFE0F]|[\u2763-\u2764]|[\u2795-\u2797]|[\u27A1\uFE0F]|[\u27B0\uFE0F]|[\u2934-\u2935]|[\u2B05-\u2B07]|[\u2B1B-\u2B1C]|[\u2B50\uFE0F]|[\u2B55\uFE0F]|[\u3030]|[\u303D\uFE0F]|[\u3297\uFE0F]|[\u3299\uFE0F]")
                if (reg.containsMatchIn(s)) {
                    val selectionStart = editText.selectionStart
                    val result = reg.replace(s.toString(), "")
                    s.replace(0, s.length, result)
                    // The caret keeps its old index clamped to the shorter text, and a caret at 0
                    // is not reset; the replace above re-enters this watcher, but the cleaned text
                    // no longer matches.
                    if (selectionStart > 0) editText.setSelection(if (selectionStart > result.length) result.length else selectionStart)
                }
            }
        })
    }

    /**
     * 设置可输入框最大长度
     * @param editText EditText
     * @param maxLength Int
     */
    fun setMaxInputLength(editText: EditText, maxLength: Int) {
        // A previous watcher is found through the view tag, so a second call replaces the limit
        // instead of stacking; a tag holding any other object is overwritten below.
        if (editText.getTag() != null && editText.tag is TextWatcher) {
            editText.removeTextChangedListener(editText.tag as TextWatcher)
        }
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (p0 != null) {
                    // setText re-enters onTextChanged with the cut text, which now passes this
                    // check, e.g. maxLength 5 and a pasted abcdefg leave abcde with the caret at
                    // 5.
                    if (p0.toString().length > maxLength) {
                        val s = p0.toString().substring(0, maxLength)
                        editText.setText(s)
                        editText.setSelection(s.length)
                    }
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        }
        editText.tag = textWatcher
        editText.addTextChangedListener(textWatcher)
    }
}
