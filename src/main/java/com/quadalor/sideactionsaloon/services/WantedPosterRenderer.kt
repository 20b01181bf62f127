/*
 * Draws a fixed-size wanted poster onto a bitmap and can save it as a PNG in the app cache for
 * sharing. render paints in a fixed order: background, border, header, banner, name, reward,
 * optional victim rows, then footer. One shared text Paint passes through every helper, and each
 * helper sets its own size, color, alignment and typeface before drawing. renderToUri calls
 * render, writes the result to disk, frees the bitmap and returns a FileProvider URI.
 */
package com.quadalor.sideactionsaloon.services

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.Typeface
import android.net.Uri
import androidx.core.content.FileProvider
import com.quadalor.sideactionsaloon.models.WantedPosterData
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max

/**
 * Renders a [WantedPosterData] into a 1080×1620 parchment PNG with Android [Canvas] code,
 * then shares it as a file URI.
 */
object WantedPosterRenderer {

    /**
     * Every coordinate in render is an absolute pixel value tuned for this 1080×1620 size.
     */
    private const val W = 1080
    private const val H = 1620

    private val INK = Color.rgb(59, 33, 15)
    private val PARCHMENT = Color.rgb(232, 214, 173)
    private val PARCHMENT_MID = Color.rgb(219, 196, 145)
    private val PARCHMENT_END = Color.rgb(227, 207, 163)
    private val REWARD_RED = Color.rgb(138, 41, 31)

    private val serif = Typeface.create(Typeface.SERIF, Typeface.BOLD)
    private val serifBlack = Typeface.create(Typeface.SERIF, Typeface.BOLD)

    /** Build the poster bitmap. */
    fun render(data: WantedPosterData): Bitmap {
        val bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        // Parchment gradient background.
        val bgPaint = Paint().apply {
            // The gradient runs diagonally from the top-left to the bottom-right corner, with the
            // middle color at the halfway point.
            shader = LinearGradient(
                0f, 0f, W.toFloat(), H.toFloat(),
                intArrayOf(PARCHMENT, PARCHMENT_MID, PARCHMENT_END),
                floatArrayOf(0f, 0.5f, 1f),
                Shader.TileMode.CLAMP
            )
        }
        canvas.drawRect(0f, 0f, W.toFloat(), H.toFloat(), bgPaint)

        // Inset border.
        val border = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 14f
            color = withAlpha(INK, 0.5f)
        }
        // The stroke is centered on the 43 px inset, so the 14 px line spans roughly 36–50 px from
        // each edge.
        canvas.drawRect(43f, 43f, W - 43f, H - 43f, border)

        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = INK
            textAlign = Paint.Align.CENTER
            typeface = serif
        }

        // Header.
        drawCentered(canvas, textPaint, "SIDE ACTION SALOON", 34f, withAlpha(INK, 0.8f), 165f, letterSpacingEm = 0.3f)
        drawCentered(canvas, textPaint, "WANTED", 170f, INK, 340f, typeface = serifBlack)

        // Crime banner.
        textPaint.textSize = 38f
        textPaint.typeface = serif
        val bannerText = "FOR ROBBERY ON THE LINKS"
        val tw = textPaint.measureText(bannerText)
        // The banner is the measured text width plus 30 px padding on each side. For example, a
        // width of 600 gives left 210 and right 870.
        val bannerRect = RectF(W / 2f - tw / 2 - 30, 390f, W / 2f + tw / 2 + 30, 460f)
        val bannerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = INK }
        canvas.drawRect(bannerRect, bannerPaint)
        // The color switches to parchment for text on the dark banner. The next drawCentered call
        // resets color and size itself.
        textPaint.color = PARCHMENT
        canvas.drawText(bannerText, W / 2f, 438f, textPaint)

        // Winner name and alias with a slight rotation.
        val name = "${data.winnerName} “${data.alias}”"
        // fitTextSize also leaves the bitmap's typeface and size on textPaint. drawCentered then
        // overwrites the size with the returned value.
        val nameSize = fitTextSize(textPaint, name, 72f, 960f, serifBlack)
        canvas.save()
        // The rotation pivots on the name's baseline center. save and restore keep the tilt from
        // affecting anything drawn later.
        canvas.rotate(-1.5f, W / 2f, 760f)
        drawCentered(canvas, textPaint, name, nameSize, INK, 760f, typeface = serifBlack)
        canvas.restore()

        // Reward.
        drawCentered(canvas, textPaint, data.rewardText, 60f, REWARD_RED, 850f, typeface = serif)

        // Victims table.
        var y = 940f
        if (data.victims.isNotEmpty()) {
            val rowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = 40f
                typeface = serif
                color = withAlpha(INK, 0.85f)
            }
            // Each pair is drawn with the left text starting at x=180 and the right text ending at
            // x=900. Rows are 56 px apart.
            data.victims.forEach { (left, right) ->
                rowPaint.textAlign = Paint.Align.LEFT
                canvas.drawText(left, 180f, y, rowPaint)
                rowPaint.textAlign = Paint.Align.RIGHT
                canvas.drawText(right, W - 180f, y, rowPaint)
                y += 56f
            }
            y += 20f
        }

        // Footer.
        drawCentered(canvas, textPaint, "LAST SEEN AT THE 19TH HOLE", 36f, withAlpha(INK, 0.7f), max(y, 1380f), letterSpacingEm = 0.12f)
        drawWrappedCentered(canvas, textPaint, data.footer, 28f, withAlpha(INK, 0.65f), 1480f, 960f)

        return bitmap
    }

    /** Render and save to the app cache, returning a shareable content URI. */
    fun renderToUri(context: Context, data: WantedPosterData): Uri {
        val bitmap = render(data)
        val dir = File(context.cacheDir, "shared").apply { mkdirs() }
        val file = File(dir, "wanted-poster.png")
        // PNG is lossless, so the quality argument of 100 has no effect. use closes the stream
        // even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The bitmap is recycled once written and cannot be drawn or reused afterwards. Each call
        // overwrites the same wanted-poster.png.
        bitmap.recycle()
        return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }

    private fun withAlpha(color: Int, alpha: Float): Int {
        // toInt truncates the value, so an alpha of 0.5 becomes 127 rather than 128.
        val a = (alpha * 255).toInt()
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color))
    }

    private fun drawCentered(
        canvas: Canvas,
        paint: Paint,
        text: String,
        size: Float,
        color: Int,
        baselineY: Float,
        letterSpacingEm: Float = 0f,
        typeface: Typeface? = null,
    ) {
        paint.textSize = size
        paint.color = color
        paint.textAlign = Paint.Align.CENTER
        // letterSpacing is measured in ems. It is reset after drawing so later text on the shared
        // paint is not spaced. A null typeface keeps whatever typeface the paint already has.
        paint.letterSpacing = letterSpacingEm
        if (typeface != null) paint.typeface = typeface
        canvas.drawText(text, W / 2f, baselineY, paint)
        paint.letterSpacing = 0f
    }

    /** Shrink [text] until it fits within [maxWidth]. */
    private fun fitTextSize(paint: Paint, text: String, start: Float, maxWidth: Float, tf: Typeface): Float {
        paint.typeface = tf
        var size = start
        // Sizes step down by 2 while above half of start. With start 72 this tests 72 down to 38,
        // then exits at 36 without measuring, so 36 is returned even if the text is still too
        // wide.
        while (size > start * 0.5f) {
            paint.textSize = size
            if (paint.measureText(text) <= maxWidth) break
            size -= 2f
        }
        return size
    }

    /** Word-wrap and center [text] within [maxWidth]. */
    private fun drawWrappedCentered(
        canvas: Canvas,
        paint: Paint,
        text: String,
        size: Float,
        color: Int,
        topBaseline: Float,
        maxWidth: Float,
    ) {
        paint.textSize = size
        paint.color = color
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = serif
        // Splitting on a single space means consecutive spaces produce empty words, which then add
        // extra spaces inside a line.
        val words = text.split(" ")
        val lines = mutableListOf<String>()
        var line = StringBuilder()
        for (w in words) {
            val candidate = if (line.isEmpty()) w else "$line $w"
            // A line is only broken once it already holds a word. A single word wider than
            // maxWidth therefore stays whole on its own line.
            if (paint.measureText(candidate) > maxWidth && line.isNotEmpty()) {
                lines.add(line.toString())
                line = StringBuilder(w)
            } else {
                line = StringBuilder(candidate)
            }
        }
        if (line.isNotEmpty()) lines.add(line.toString())

        var y = topBaseline
        for (l in lines) {
            canvas.drawText(l, W / 2f, y, paint)
            // The line step is the text size plus 12, so at size 28 each line sits 40 px below the
            // previous one.
            y += size + 12f
        }
    }
}
