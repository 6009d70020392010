// Stand-in for the player head-picture service: one solid square per player name, coloured from the name.
package stubs

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

object AvatarStub {
    fun install(standIns: StandIns) {
        standIns.website.route("GET", "/avatar/([^/]+)/(\\d+)") { req ->
            val size = req.group(2).toInt().coerceIn(8, 256)
            val image = BufferedImage(size, size, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply {
                color = Color.getHSBColor((req.group(1).hashCode() and 0xffff) / 65535f, 0.55f, 0.8f)
                fillRect(0, 0, size, size)
                dispose()
            }
            StubReply.bytes(ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray(), "image/png")
        }
        standIns.setEnv("HF_AVATAR_URL", "${standIns.website.baseUrl}/avatar")
    }
}
