package common

object MimeTypeUtil {

    fun isImage(mimeType: String): Boolean {
        return mimeType.substringBefore('/') == "image"
    }
}
