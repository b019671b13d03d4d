// Stand-in for the hospital server: serves only the endpoints the app calls, with its data in plain JSON files.
package com.ats.hospital.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType0Font
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs a loopback HTTP server on a free port that answers the /carewaremob/ endpoints from JSON
 * files in dataDir. Every request is first logged in requests, then routed while one lock is held,
 * so the read-modify-write of state files and the upload numbering never interleave. Any failure
 * becomes a JSON body with a message and the Fail code, or 500. Uploaded files land in
 * dataDir/uploads under rising number prefixes, and complaint, support and attachment calls accept
 * only names stored there. start must come before rootUrl. withSeedData copies the seed JSON into
 * a fresh temp directory.
 */
class HospitalServer(val dataDir: File) {

    private class Fail(val code: Int, message: String) : Exception(message)

    private class Reply(val code: Int, val body: ByteArray, val type: String)

    private val gson = GsonBuilder().serializeNulls().setPrettyPrinting().create()
    private val log = mutableListOf<String>()
    private val lock = Any()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private val uploads get() = File(dataDir, "uploads")

    val requests: List<String> get() = synchronized(log) { log.toList() }

    val rootUrl: String
        get() = "http://127.0.0.1:${checkNotNull(server) { "server not started" }.address.port}/carewaremob/"

    fun start(): HospitalServer {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        executor = Executors.newCachedThreadPool().also { s.executor = it }
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(ex: HttpExchange) {
        val query = ex.requestURI.rawQuery
        synchronized(log) { log += "${ex.requestMethod} ${ex.requestURI.rawPath}" + (query?.let { "?$it" } ?: "") }
        val reply = try {
            synchronized(lock) { route(ex) }
        } catch (e: Fail) {
            json(e.code, JsonObject().apply { addProperty("message", e.message) })
        } catch (e: Exception) {
            json(500, JsonObject().apply { addProperty("message", e.toString()) })
        }
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.rawPath
        if (!path.startsWith(PREFIX)) throw Fail(404, "Not found: $path")
        val q = params(ex.requestURI.rawQuery)
        return when (ex.requestMethod to path.removePrefix(PREFIX)) {
            "GET" to "locations" -> ok(readData("locations.json"))
            "GET" to "companies" -> {
                val mode = intParam(q, "bookingMode")
                ok(filter(readData("companies.json")) { c -> c["bookingModes"]?.asJsonArray?.any { it.asInt == mode } == true })
            }
            "GET" to "lookups" -> when (q["type"]) {
                "FEEDBACK_TYPE" -> ok(readData("feedback_types.json"))
                "COMPLAINT_TYPE" -> ok(readData("complaint_types.json"))
                else -> throw Fail(400, "Unknown lookup type: ${q["type"]}")
            }
            "GET" to "patientVisits" -> {
                val patient = intParam(q, "patientId")
                val group = intParam(q, "groupNo")
                ok(filter(readData("patient_visits.json")) { it["patientId"]?.asInt == patient && it["groupNo"]?.asInt == group })
            }
            "GET" to "supportCategories" -> ok(readData("support_categories.json"))
            "POST" to "uploadFiles" -> uploadFiles(ex)
            "GET" to "FileViewerServlet" -> viewFile(q["filePath"])
            "POST" to "saveComplaint" -> saveComplaint(body(ex))
            "POST" to "supportRequests" -> saveSupportRequest(body(ex))
            "POST" to "patientAttachments" -> addPatientAttachments(body(ex))
            "POST" to "generateReport" -> generateReport(body(ex))
            "GET" to "ReportViewer" -> viewReport(q["reporturl"])
            else -> throw Fail(404, "Not found: ${ex.requestMethod} $path")
        }
    }

    // ---- endpoints that store state ----

    private fun uploadFiles(ex: HttpExchange): Reply {
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val boundary = Regex("(?i)boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1)
            ?: throw Fail(400, "Expected multipart/form-data with a boundary")
        val files = multipart(ex.requestBody.readBytes(), boundary).filter { it.name == "file" }
        if (files.isEmpty()) throw Fail(400, "No file part named 'file'")
        uploads.mkdirs()
        var n = (uploads.list() ?: emptyArray()).mapNotNull { it.substringBefore('_').toIntOrNull() }.maxOrNull() ?: 0
        val names = files.map { part ->
            val safe = (part.fileName ?: "file").replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { "file" }
            "${++n}_$safe".also { File(uploads, it).writeBytes(part.data) }
        }
        return ok(JsonObject().apply { addProperty("filesPath", names.joinToString("&&")) })
    }

    private fun saveComplaint(req: JsonObject): Reply {
        if (str(req, "complaintProblembrief").isNullOrBlank()) throw Fail(400, "complaintProblembrief is empty")
        val suggestions = req["suggestions"]?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
        suggestions.forEach { s -> requireUpload(s.takeIf { it.isJsonObject }?.let { str(it.asJsonObject, "fileContent") }) }
        val no = append("complaints.json", "complaintNo", req)
        return ok(JsonObject().apply { addProperty("complaintNo", no.toString()) })
    }

    private fun saveSupportRequest(req: JsonObject): Reply {
        val typeId = req["typeId"]?.takeIf { it.isJsonPrimitive }?.asString
        if (readData("support_categories.json").asJsonArray.none { it.asJsonObject["id"]?.asString == typeId }) {
            throw Fail(400, "Unknown support category: $typeId")
        }
        if (str(req, "locationDescription").isNullOrBlank()) throw Fail(400, "locationDescription is empty")
        splitNames(str(req, "filePath")).forEach { requireUpload(it) }
        val no = append("support_requests.json", "requestNo", req)
        return ok(JsonObject().apply { addProperty("requestNo", no.toString()) })
    }

    private fun addPatientAttachments(req: JsonObject): Reply {
        val patient = str(req, "patientId")?.takeIf { it.isNotBlank() } ?: throw Fail(400, "patientId is missing")
        val names = splitNames(str(req, "path"))
        if (names.isEmpty()) throw Fail(400, "path is empty")
        val missing = names.firstOrNull { !isUpload(it) }
        if (missing != null) return ok(JsonObject().apply { addProperty("message", "File not found: $missing") })
        val all = readState("patient_attachments.json") { JsonObject() }.asJsonObject
        val list = all[patient]?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray().also { all.add(patient, it) }
        names.forEach { list.add(it) }
        writeState("patient_attachments.json", all)
        return ok(JsonObject().apply { addProperty("message", "") })
    }

    private fun generateReport(req: JsonObject): Reply {
        if (str(req, "reportName").isNullOrBlank()) throw Fail(400, "reportName is empty")
        val all = readState("reports.json") { JsonObject() }.asJsonObject
        val n = (all.keySet().mapNotNull { it.removePrefix("report_").toIntOrNull() }.maxOrNull() ?: 0) + 1
        all.add("report_$n", req)
        writeState("reports.json", all)
        return ok(JsonObject().apply { addProperty("reportUrl", "report_$n") })
    }

    // ---- endpoints that serve bytes ----

    private fun viewFile(name: String?): Reply {
        if (name == null || !isUpload(name)) throw Fail(404, "No such file: $name")
        val type = when (name.substringAfterLast('.', "").lowercase()) {
            "pdf" -> "application/pdf"
            "jpg", "jpeg" -> "image/jpeg"
            "png" -> "image/png"
            else -> "application/octet-stream"
        }
        return Reply(200, File(uploads, name).readBytes(), type)
    }

    private fun viewReport(id: String?): Reply {
        val report = readState("reports.json") { JsonObject() }.asJsonObject[id ?: ""]?.asJsonObject
            ?: throw Fail(404, "No such report: $id")
        val lines = listOf("Report: ${str(report, "reportName")}", "") +
            (str(report, "reportParams") ?: "").split('&').filter { it.isNotEmpty() }
                .map { "${it.substringBefore('=')} = ${it.substringAfter('=', "")}" }
        val out = ByteArrayOutputStream()
        PDDocument().use { doc ->
            val page = PDPage(PDRectangle.A4).also { doc.addPage(it) }
            // The sans font that ships inside the PDFBox jar: no system font lookup, no font cache.
            val font = PDDocument::class.java.getResourceAsStream(FONT)!!.use { PDType0Font.load(doc, it) }
            PDPageContentStream(doc, page).use { cs ->
                cs.beginText()
                cs.setFont(font, 12f)
                cs.newLineAtOffset(50f, page.mediaBox.height - 60f)
                lines.take(48).forEach { line ->
                    // Keep only characters the font can draw; the rest show as '?'.
                    val text = line.take(90).map { c -> if (runCatching { font.encode(c.toString()) }.isSuccess) c else '?' }
                    cs.showText(text.joinToString(""))
                    cs.newLineAtOffset(0f, -16f)
                }
                cs.endText()
            }
            doc.save(out)
        }
        return Reply(200, out.toByteArray(), "application/pdf")
    }

    // ---- data files ----

    private fun readData(name: String): JsonElement {
        val file = File(dataDir, name)
        if (!file.isFile) throw Fail(500, "Data file missing: $name")
        return parseFile(file)
    }

    private fun readState(name: String, empty: () -> JsonElement): JsonElement {
        val file = File(dataDir, name)
        return if (file.isFile) parseFile(file) else empty()
    }

    private fun parseFile(file: File): JsonElement {
        val el = try {
            JsonParser.parseString(file.readText())
        } catch (e: Exception) {
            throw Fail(500, "Data file ${file.name} is not valid JSON: ${e.message}")
        }
        if (!el.isJsonArray && !el.isJsonObject) throw Fail(500, "Data file ${file.name} holds no JSON array or object")
        return el
    }

    private fun writeState(name: String, value: JsonElement) = File(dataDir, name).writeText(gson.toJson(value))

    /** Appends [req] with a new number under [key] to the array in [name]; returns the number. */
    private fun append(name: String, key: String, req: JsonObject): Int {
        val all = readState(name) { JsonArray() }.takeIf { it.isJsonArray }?.asJsonArray
            ?: throw Fail(500, "Data file $name holds no JSON array")
        val no = (all.mapNotNull { it.takeIf { it.isJsonObject }?.asJsonObject?.get(key)?.asInt }.maxOrNull() ?: 0) + 1
        all.add(req.deepCopy().apply { addProperty(key, no) })
        writeState(name, all)
        return no
    }

    private fun isUpload(name: String) = name.isNotEmpty() && name != "." && name != ".." &&
        !name.contains('/') && !name.contains('\\') && File(uploads, name).isFile

    private fun requireUpload(name: String?) {
        if (name == null || !isUpload(name)) throw Fail(400, "Not a stored upload: $name")
    }

    // ---- request helpers ----

    private fun filter(data: JsonElement, keep: (JsonObject) -> Boolean): JsonArray {
        val out = JsonArray()
        data.asJsonArray.filter { it.isJsonObject && keep(it.asJsonObject) }.forEach { out.add(it) }
        return out
    }

    private fun params(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

    private fun decode(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

    private fun intParam(q: Map<String, String>, name: String) =
        q[name]?.toIntOrNull() ?: throw Fail(400, "Query parameter $name is missing or not a number")

    private fun body(ex: HttpExchange): JsonObject {
        val el = try {
            JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8))
        } catch (e: Exception) {
            throw Fail(400, "Request body is not valid JSON: ${e.message}")
        }
        return el.takeIf { it.isJsonObject }?.asJsonObject ?: throw Fail(400, "Request body is not a JSON object")
    }

    private fun str(obj: JsonObject, key: String) = obj[key]?.takeIf { it.isJsonPrimitive }?.asString

    private fun splitNames(path: String?) = path.orEmpty().split("&&").filter { it.isNotEmpty() }

    private fun ok(value: JsonElement) = json(200, value)

    private fun json(code: Int, value: JsonElement) =
        Reply(code, gson.toJson(value).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    // ---- multipart/form-data ----

    private class Part(val name: String?, val fileName: String?, val data: ByteArray)

    private fun multipart(body: ByteArray, boundary: String): List<Part> {
        val data = "\r\n".toByteArray() + body
        val delim = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = mutableListOf<Part>()
        var pos = indexOf(data, delim, 0)
        if (pos < 0) throw Fail(400, "Multipart body holds no boundary")
        while (true) {
            val lineStart = pos + delim.size
            if (data.size >= lineStart + 2 && data[lineStart] == '-'.code.toByte() && data[lineStart + 1] == '-'.code.toByte()) break
            val headStart = indexOf(data, CRLF, lineStart).takeIf { it >= 0 } ?: throw Fail(400, "Broken multipart body")
            val headEnd = indexOf(data, CRLF + CRLF, headStart).takeIf { it >= 0 } ?: throw Fail(400, "Broken multipart body")
            val next = indexOf(data, delim, headEnd + 4).takeIf { it >= 0 } ?: throw Fail(400, "Unterminated multipart body")
            val disposition = String(data, headStart, headEnd - headStart, Charsets.UTF_8).split("\r\n")
                .firstOrNull { it.startsWith("content-disposition:", ignoreCase = true) }.orEmpty()
            parts += Part(dispositionParam(disposition, "name"), dispositionParam(disposition, "filename"),
                data.copyOfRange(headEnd + 4, next))
            pos = next
        }
        return parts
    }

    private fun dispositionParam(header: String, key: String) =
        Regex("(?i);\\s*$key\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))").find(header)?.let { m ->
            m.groupValues[1].ifEmpty { m.groupValues[2].trim() }
        }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    companion object {
        private const val PREFIX = "/carewaremob/"
        private val CRLF = "\r\n".toByteArray()
        private const val FONT = "/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"

        fun withSeedData(): HospitalServer {
            val dir = kotlin.io.path.createTempDirectory("hospital-server").toFile()
            val seed = File("stubs/server/data").listFiles { f -> f.name.endsWith(".json") }
                ?: error("No seed data at ${File("stubs/server/data").absolutePath}: run from the project root")
            seed.forEach { it.copyTo(File(dir, it.name)) }
            return HospitalServer(dir)
        }
    }
}
