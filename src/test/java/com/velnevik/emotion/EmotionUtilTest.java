/*
 * Turns emoticon codes in text into image spans and checks the size of the bitmaps used for each
 * kind of list. The spans lie over the code characters, so the plain text is unchanged. Codes
 * missing from the emotion map stay as plain text.
 */
package com.velnevik.emotion;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.velnevik.icolleague2.utils.DisplayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EmotionUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anEmoticonCodeBecomesAnImageSpanOverTheCode() {
        // "[未知]" is not in the emotion map, so only "[微笑]" gets a span.
        Spanned text = (Spanned) EmotionUtil.getInstance().convertStringToSpannable(context, "好的[微笑][未知]", EmotionType.MESSAGE_LIST);
        ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // the span covers the code, so the text still reads back as the code
        assertEquals("[微笑]", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("好的[微笑][未知]", text.toString());
        Bitmap face = ((android.graphics.drawable.BitmapDrawable) spans[0].getDrawable()).getBitmap();
        // In the message list a face is drawn 30 dp wide, converted to pixels for this device.
        assertEquals(DisplayUtil.dip2px(context, 30), face.getWidth());

        // a text that is one code gets a space after it
        assertEquals("[OK] ", EmotionUtil.getInstance().convertStringToSpannable(context, "[OK]", EmotionType.CHAT_LIST).toString());
        // The map ties each code to a drawable; "[微笑]" maps to f023.
        assertEquals(com.velnevik.icolleague2.utils.R.drawable.f023, EmotionUtil.getInstance().getEmotionMap().get("[微笑]").intValue());
    }

    @Test
    public void theSizeFollowsTheListTheTextIsShownIn() {
        int face = com.velnevik.icolleague2.utils.R.drawable.f001;
        EmotionUtil util = EmotionUtil.getInstance();
        // The chat list draws faces 20 dp high, and a message tip draws them 15 dp high.
        assertEquals(DisplayUtil.dip2px(context, 20), util.createEmotionBitmap(context, EmotionType.CHAT_LIST, face).getHeight());
        assertEquals(DisplayUtil.dip2px(context, 15), util.createEmotionBitmap(context, EmotionType.MESSAGE_TIP, face).getHeight());
    }
}
