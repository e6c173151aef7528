// Stand-in for the field-sales backend server (https://h1.server.example and
// https://backend.example/android/mkt2/absen_face/), which can't be had here. It answers every
// endpoint the app calls over HTTPS on 127.0.0.1:443, from its own state: which device ids are
// logged in, the uploaded files and the registered face encodings. The JVM resolves the server's
// host names to 127.0.0.1 through -Djdk.net.hosts.file=stubs/backend/hosts.
@file:Suppress("UNCHECKED_CAST")

package com.norreria.withlogin.backend

import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import org.json.JSONObject
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import kotlin.math.sqrt

object BackendStandIn {

    const val HOSTS_FILE = "stubs/backend/hosts"
    const val ACCOUNTS_FILE = "stubs/backend/accounts.properties"
    const val MATCH_THRESHOLD = 0.6
    private const val HOST = "https://h1.server.example"
    private val HOST_NAMES = listOf("h1.server.example", "backend.example", "localhost")

    class Account(
        val user: String, val password: String, val nama: String,
        val jabatan: String, val app: String, val track: String
    )

    /** One multipart upload: its path, query parameters and file; [url] is where it is served. */
    class Upload(
        val name: String, val path: String, val params: Map<String, String>,
        val fileName: String, val bytes: ByteArray
    ) {
        val url get() = "$HOST/android/uploads/$name"
    }

    /**
     * Each Robolectric sandbox loads its own copy of this object, but there is one port 443 per
     * JVM: the server and the state live once, in JDK types kept in the system properties.
     */
    private val shared = synchronized(System.getProperties()) {
        System.getProperties().getOrPut("backendStandIn.state") {
            ConcurrentHashMap<String, Any>().apply {
                put("logins", ConcurrentHashMap<String, String>())
                put("uploads", CopyOnWriteArrayList<Array<Any>>())
                put("encodings", ConcurrentHashMap<String, MutableMap<String, FloatArray>>())
            }
        } as MutableMap<String, Any>
    }
    private val logins = shared["logins"] as MutableMap<String, String>
    private val uploadStore = shared["uploads"] as MutableList<Array<Any>>
    private val encodingStore = shared["encodings"] as ConcurrentHashMap<String, MutableMap<String, FloatArray>>

    /** Upload path -> the key MainActivity reads from the answer (null: a plain status). */
    private val UPLOADS = mapOf(
        "b_upload_absen.php" to "foto", "b_upload_stnk.php" to "foto", "b_upload_bpkb.php" to "foto",
        "b_upload_pool.php" to "idsales", "b_upload_bstk.php" to "idsales", "b_upload_bpkbl.php" to "idsales",
        "b_upload_kanvasing.php" to "batch",
        "b_upload_drv.php" to null, "a_upload_emp.php" to null, "a_upload_absen.php" to null
    ).mapKeys { "/android/${it.key}" }

    /** Drawer item -> the upload paths its badge counts. */
    private val BADGES = mapOf(
        "nav_pool" to listOf("b_upload_pool.php"), "nav_jual" to listOf(),
        "nav_absen" to listOf("b_upload_absen.php", "a_upload_absen.php"), "nav_home" to listOf(),
        "nav_stoka" to listOf(), "nav_stnk" to listOf("b_upload_stnk.php"),
        "nav_tfbstk" to listOf("b_upload_bstk.php"), "nav_driver" to listOf("b_upload_drv.php"),
        "nav_cdb" to listOf(), "nav_kanv" to listOf("b_upload_kanvasing.php"),
        "nav_akun" to listOf("a_upload_emp.php"), "nav_pdi" to listOf()
    )

    /**
     * Starts the server once per JVM (later calls return the running one). The trust store
     * properties are set here, so call it before the first HTTPS call.
     */
    fun start(): BackendStandIn = synchronized(shared) {
        if (shared.containsKey("server")) return this
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true")
        val held = HeldCertificate.Builder().commonName(HOST_NAMES[0])
            .apply { HOST_NAMES.forEach { addSubjectAlternativeName(it) } }.build()
        val storeFile = File.createTempFile("backend-standin", ".p12").apply { deleteOnExit() }
        val password = "standin"
        KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setCertificateEntry("backend-standin", held.certificate)
            storeFile.outputStream().use { store(it, password.toCharArray()) }
        }
        System.setProperty("javax.net.ssl.trustStore", storeFile.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", password)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")

        val server = MockWebServer()
        server.bodyLimit = Long.MAX_VALUE
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(held).build().sslSocketFactory())
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        server.start(InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1)), 443)
        shared["server"] = server
        this
    }

    /** Forgets logins, uploads and encodings. */
    fun reset() {
        logins.clear()
        uploadStore.clear()
        encodingStore.clear()
    }

    /** The accounts shipped in [ACCOUNTS_FILE] (read relative to the working directory). */
    fun accounts(): List<Account> {
        val p = Properties().apply { File(ACCOUNTS_FILE).reader(Charsets.UTF_8).use { load(it) } }
        return p.stringPropertyNames().filter { it.endsWith(".password") }.sorted().map {
            val u = it.removeSuffix(".password")
            fun v(k: String, d: String = "") = p.getProperty("$u.$k", d)
            Account(u, v("password"), v("nama"), v("jabatan"), v("app", "absen"), v("track", "0"))
        }
    }

    /** Marks [defid] logged in as [user] when the password matches, as login.php does. */
    fun login(defid: String, user: String, password: String): Boolean {
        if (defid.isBlank() || accounts().none { it.user == user && it.password == password }) return false
        logins[defid] = user
        return true
    }

    fun logout(defid: String): Boolean = logins.remove(defid) != null

    fun isLoggedIn(defid: String): Boolean = logins.containsKey(defid)

    fun uploads(): List<Upload> = uploadStore.map {
        Upload(it[0] as String, it[1] as String, it[2] as Map<String, String>, it[3] as String, it[4] as ByteArray)
    }

    /** The encodings registered for [idemp], by ident. */
    fun encodings(idemp: String): Map<String, FloatArray> = (encodingStore[idemp] ?: emptyMap()).toSortedMap()

    private fun account(defid: String?): Account? =
        defid?.let { logins[it] }?.let { u -> accounts().firstOrNull { it.user == u } }

    private class Part(val fileName: String?, val bytes: ByteArray) {
        val text get() = String(bytes, Charsets.UTF_8).trim()
    }

    private fun handle(req: RecordedRequest): MockResponse = try {
        val path = req.url.encodedPath
        val params = LinkedHashMap<String, String>()
        req.url.queryParameterNames.forEach { params[it] = req.url.queryParameter(it).orEmpty() }
        if (req.headers["Content-Type"].orEmpty().startsWith("application/x-www-form-urlencoded")) {
            req.body?.utf8()?.split('&')?.filter { it.isNotEmpty() }?.forEach {
                val kv = it.split('=', limit = 2).map { s -> URLDecoder.decode(s, "UTF-8") }
                params[kv[0]] = kv.getOrElse(1) { "" }
            }
        }
        val defid = params["defid"]
        when {
            req.method == "OPTIONS" -> MockResponse.Builder().code(204)
                .addHeader("Access-Control-Allow-Origin", "*")
                .addHeader("Access-Control-Allow-Methods", "GET, POST")
                .addHeader("Access-Control-Allow-Headers", "Content-Type").build()
            path == "/android/mkt2/cek_defid.php" || path == "/android/drv/cek_defid.php" -> {
                val acc = account(defid)
                json("status" to if (acc != null) "valid" else "invalid",
                    "app" to (acc?.app ?: "absen"), "track" to (acc?.track ?: "0"))
            }
            path == "/android/mkt2/login.php" -> when {
                req.method != "POST" -> json("status" to "error", "message" to "POST saja", code = 405)
                defid.isNullOrBlank() -> json("status" to "error", "message" to "Device id kosong")
                login(defid, params["user"].orEmpty(), params["password"].orEmpty()) ->
                    json("status" to "ok", "app" to account(defid)!!.app)
                else -> json("status" to "error", "message" to "Username atau password salah")
            }
            path == "/android/mkt2/logout.php" ->
                json("status" to if (defid != null && logout(defid)) "ok" else "invalid")
            path == "/android/mkt/userinfo.php" -> account(defid)?.let {
                json("nama" to it.nama, "foto" to "$HOST/android/mkt/foto/${it.user}.png", "jabatan" to it.jabatan)
            } ?: json("status" to "invalid")
            path == "/android/mkt2/badge_api.php" ->
                json(*BADGES.map { (key, paths) ->
                    key to uploadStore.count { u -> paths.any { u[1] == "/android/$it" } }.toString()
                }.toTypedArray())
            path in UPLOADS -> upload(req, path, params)
            path == "/android/mkt2/absen_face/register_face.php" -> registerFace(multipart(req))
            path == "/android/mkt2/absen_face/verify_face.php" -> verifyFace(req, path, multipart(req))
            req.method == "GET" && path.startsWith("/android/mkt/foto/") ->
                accounts().firstOrNull { "/android/mkt/foto/${it.user}.png" == path }
                    ?.let { bytes(avatar(it.nama), "image/png") } ?: notFound()
            req.method == "GET" && path.startsWith("/android/uploads/") ->
                uploadStore.firstOrNull { "/android/uploads/${it[0]}" == path }
                    ?.let { bytes(it[4] as ByteArray, "image/jpeg") } ?: notFound()
            else -> notFound()
        }
    } catch (e: Exception) {
        json("status" to "error", "message" to e.toString(), code = 500)
    }

    private fun upload(req: RecordedRequest, path: String, params: Map<String, String>): MockResponse {
        val image = multipart(req)["image"]?.takeIf { req.method == "POST" && it.bytes.isNotEmpty() }
            ?: return json("status" to "error", "message" to "Tidak ada gambar", code = 400)
        val key = UPLOADS[path]
        if (key != null && key != "foto" && params[key] == null) {
            return json("status" to "error", "message" to "$key kosong", code = 400)
        }
        val name = store(path, params, image)
        return when (key) {
            null -> json("status" to "ok")
            "foto" -> json("status" to "ok", "foto" to "$HOST/android/uploads/$name")
            else -> json("status" to "ok", key to params[key])
        }
    }

    private fun store(path: String, params: Map<String, String>, part: Part): String {
        val fileName = (part.fileName ?: "image.jpg").replace(Regex("[^A-Za-z0-9._-]"), "_")
        synchronized(uploadStore) {
            val name = "${uploadStore.size + 1}_$fileName"
            uploadStore.add(arrayOf(name, path, LinkedHashMap(params), fileName, part.bytes))
            return name
        }
    }

    private fun registerFace(parts: Map<String, Part>): MockResponse {
        val idemp = parts["idemp"]?.text
        val ident = parts["ident"]?.text
        val encoding = parts["encoding"]?.text?.let(::floats)
        if (idemp.isNullOrEmpty() || ident.isNullOrEmpty() || encoding == null) {
            return json("success" to false, "error" to "idemp, ident dan encoding wajib diisi")
        }
        encodingStore.computeIfAbsent(idemp) { ConcurrentHashMap() }[ident] = encoding
        return json("success" to true, "message" to "Wajah $ident untuk $idemp tersimpan")
    }

    private fun verifyFace(req: RecordedRequest, path: String, parts: Map<String, Part>): MockResponse {
        val idemp = parts["idemp"]?.text
        val photo = parts["photo"]?.takeIf { it.bytes.isNotEmpty() }
        val probe = parts["encoding"]?.text?.let(::floats)
        val lat = parts["lat"]?.text
        val lng = parts["lng"]?.text
        if (idemp.isNullOrEmpty() || photo == null || probe == null || lat.isNullOrEmpty() || lng.isNullOrEmpty()) {
            return json("success" to false, "error" to "idemp, photo, encoding, lat dan lng wajib diisi")
        }
        val distance = encodingStore[idemp]?.values?.filter { it.size == probe.size }?.minOfOrNull { r ->
            sqrt(r.indices.sumOf { ((r[it] - probe[it]) * (r[it] - probe[it])).toDouble() })
        } ?: return json("success" to false, "error" to "Wajah $idemp belum terdaftar")
        store(path, mapOf("idemp" to idemp, "lat" to lat, "lng" to lng) + req.url.queryParameterNames
            .associateWith { req.url.queryParameter(it).orEmpty() }, photo)
        val match = distance < MATCH_THRESHOLD
        return json("success" to true, "match" to match, "distance" to distance,
            "message" to if (match) "Absen berhasil" else "Wajah tidak cocok")
    }

    /** "[f1,f2,...]" -> floats; null when it is not such a list. */
    private fun floats(s: String): FloatArray? = runCatching {
        s.trim().removePrefix("[").removeSuffix("]").split(',').map { it.trim().toFloat() }.toFloatArray()
    }.getOrNull()?.takeIf { it.isNotEmpty() }

    private fun multipart(req: RecordedRequest): Map<String, Part> {
        val boundary = req.headers["Content-Type"]?.toMediaTypeOrNull()?.parameter("boundary") ?: return emptyMap()
        val body = req.body ?: return emptyMap()
        val parts = LinkedHashMap<String, Part>()
        try {
            MultipartReader(Buffer().write(body), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val cd = part.headers["Content-Disposition"].orEmpty()
                    val name = Regex("""\bname="([^"]*)"""").find(cd)?.groupValues?.get(1) ?: continue
                    val fileName = Regex("""filename="([^"]*)"""").find(cd)?.groupValues?.get(1)
                    parts[name] = Part(fileName, part.body.readByteArray())
                }
            }
        } catch (e: IOException) {
            return emptyMap()
        }
        return parts
    }

    /** A plain head-and-shoulders picture on a colour taken from [seed]. */
    private fun avatar(seed: String): ByteArray {
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply {
            color = Color(seed.hashCode() and 0x7F7F7F)
            fillRect(0, 0, 96, 96)
            color = Color.WHITE
            fillOval(30, 14, 36, 36)
            fillOval(14, 56, 68, 70)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    private fun json(vararg pairs: Pair<String, Any?>, code: Int = 200): MockResponse =
        MockResponse.Builder().code(code)
            .addHeader("Content-Type", "application/json; charset=utf-8")
            .addHeader("Access-Control-Allow-Origin", "*")
            .body(JSONObject().apply { pairs.forEach { put(it.first, it.second) } }.toString())
            .build()

    private fun bytes(data: ByteArray, type: String) = MockResponse.Builder()
        .addHeader("Content-Type", type).addHeader("Access-Control-Allow-Origin", "*")
        .body(Buffer().write(data)).build()

    private fun notFound() = json("status" to "error", "message" to "Not found", code = 404)
}
