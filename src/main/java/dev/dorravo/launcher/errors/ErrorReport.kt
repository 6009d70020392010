/*
 * Turns any thrown error into an ErrorReport for the error panel. It walks up to eight links of
 * the cause chain and takes the first category that matches, in a fixed order. Message and hint
 * come in Russian or English. The details always hold the tag and the full stack trace.
 */
package dev.dorravo.launcher.errors

import dev.dorravo.launcher.auth.LauncherAuthException
import dev.dorravo.launcher.download.HashMismatchException
import dev.dorravo.launcher.launch.JavaNotFoundException
import dev.dorravo.launcher.util.HttpStatusException
import java.io.IOException
import java.net.ConnectException
import java.net.UnknownHostException
import java.net.http.HttpConnectTimeoutException
import java.net.http.HttpTimeoutException

/** What the error panel shows: a friendly message, a hint on what to do, and the technical detail. */
data class ErrorReport(
    val tag: String,
    val friendlyMessage: String,
    val recoveryHint: String?,
    val details: String?,
) {
    /**
     * Returns details as it is, so the result starts with the tag line.
     */
    fun stackTrace(): String? = details

    companion object {
        fun from(tag: String, error: Throwable, english: Boolean): ErrorReport {
            fun t(ru: String, en: String) = if (english) en else ru
            // The chain is capped at eight links so a looping or very deep chain of causes still
            // ends.
            val chain = generateSequence(error) { it.cause }.take(8).toList()
            // The branch order decides the category. An auth refusal anywhere in the chain wins
            // over everything else. A HashMismatchException, and a ConnectException wrapped in an
            // IOException, are caught before the general IOException branch, which is otherwise
            // their category.
            val (message, hint) = when {
                chain.any { it is LauncherAuthException } -> {
                    val auth = chain.filterIsInstance<LauncherAuthException>().first()
                    auth.userMessage() to t("Проверьте имя и пароль или войдите через Telegram.", "Check the username and password or sign in with Telegram.")
                }
                // HttpConnectTimeoutException is a subclass of HttpTimeoutException. It is tested
                // here, before the timeout branch, so it counts as no connection.
                chain.any { it is ConnectException || it is UnknownHostException || it is HttpConnectTimeoutException } ->
                    t("Нет связи с сервером.", "Cannot reach the server.") to
                        t("Проверьте подключение к интернету; возможно, сервер временно недоступен.", "Check your internet connection; the server may be down for a moment.")
                chain.any { it is HttpTimeoutException } ->
                    t("Сервер не ответил вовремя.", "The server did not answer in time.") to t("Повторите попытку позже.", "Try again later.")
                chain.any { it is HashMismatchException } ->
                    t("Скачанный файл повреждён.", "A downloaded file is damaged.") to
                        t("Повторите загрузку или проверьте файлы сборки.", "Download again or verify the pack's files.")
                chain.any { it is HttpStatusException } -> {
                    val status = chain.filterIsInstance<HttpStatusException>().first()
                    t("Сервер вернул ошибку ${status.code}.", "The server answered with error ${status.code}.") to
                        t("Повторите попытку позже.", "Try again later.")
                }
                chain.any { it is JavaNotFoundException } ->
                    t("Не найдена подходящая Java.", "No suitable Java was found.") to
                        t("Установите Java в настройках или укажите путь к ней.", "Install Java in Settings or point to an existing one.")
                chain.any { it is IOException } ->
                    t("Ошибка чтения или записи файлов.", "Reading or writing files failed.") to
                        t("Проверьте свободное место и права на папку лаунчера.", "Check free disk space and access to the launcher folder.")
                else -> (error.message?.takeIf { it.isNotBlank() } ?: t("Что-то пошло не так.", "Something went wrong.")) to null
            }
            // details puts the tag on its own line, followed by the trimmed trace.
            return ErrorReport(tag, message, hint, "$tag\n${error.stackTraceToString().trimEnd()}")
        }
    }
}
