// Runs inside Maven (gmavenplus "execute", phase generate-sources), after aar-classpath.groovy.
// Compiles app + AAR resources with Debian's aapt (v1, Android 10) against Debian's
// framework-res.apk (API 29) into target/android/resources.ap_ for Robolectric:
//  1. copies src/main/res and every AAR's res/ to target/android/res/NNN-name/ (NNN = overlay
//     order: app first, then AARs in pom order; first wins) and rewrites what aapt1 rejects:
//     <macro>, <id name>, fraction <dimen>, formats/duplicates inside <declare-styleable>,
//     unescaped apostrophes, several non-positional %s, @id/x without @+id/x;
//     framework resources newer than API 29 (android:lStar, @android:color/system_*) come from a
//     generated "android" supplement package whose ids are read from android-all's android.R;
//  2. pins every id of the committed R.java for resources the app res defines, with a
//     generated public.xml (the app res is ${android.res}: here DbGen's stripped copy);
//  3. runs aapt; aapt1 insists that attr is type 0x01, so attr and the committed R's type 0x01
//     (anim) are swapped for aapt and swapped back in resources.arsc and every compiled XML;
//  4. checks that the packaged ids equal the committed R.java (fails otherwise), ignores aapt's
//     own R for the app package, and writes R.java for every library package: the fields that
//     library's R.txt names, with the packaged ids (non-final, like AGP's library R);
//  5. writes com/android/tools/test_config.properties (Robolectric's build-system API).
import java.nio.file.Files
import java.util.regex.Matcher
import org.apache.maven.model.Resource

def prop = { String k, String d = null -> session.userProperties.getProperty(k) ?: project.getProperties().getProperty(k, d) }
def base = project.basedir
def file = { String p -> def f = new File(p); f.absolute ? f : new File(base, p) }
def out = new File(project.build.directory, 'android')
def appRes = file(prop('android.res', 'src/main/res'))
def appAssets = file(prop('android.assets', 'src/main/assets'))
def manifest = file(prop('android.manifest', 'src/main/AndroidManifest.xml'))
def committedR = file(prop('android.committedR'))
// generated Java sources to compile with the app (DbGen's *Binding base classes)
(prop('android.extraSourceRoots') ?: '').split(/[,\s]+/).findAll { it }.each { project.addCompileSourceRoot(file(it).path) }
// the pom's build.exclude list: first-commit files kept out of compilation until their issue joins them
def excluded = (prop('build.exclude') ?: '').split(/\s+/).findAll { it }
if (excluded) {
    def src = file('src/main/java'), dst = new File(project.build.directory, 'filtered-java')
    dst.deleteDir(); project.compileSourceRoots.remove(src.path)
    src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = src.toPath().relativize(f.toPath()).toString()
        if (!excluded.any { rel.endsWith(it) }) { def t = new File(dst, rel); t.parentFile.mkdirs(); t.bytes = f.bytes }
    }
    project.addCompileSourceRoot(dst.path)
}
def frameworkRes = prop('android.frameworkRes', '/usr/share/android-framework-res/framework-res.apk')
def aapt = prop('android.aapt', 'aapt')
def genDir = new File(project.build.directory, 'generated-sources/r')
try { ['sh', '-c', 'command -v ' + aapt].execute().with { waitFor(); if (exitValue() != 0) throw new IOException() } }
catch (IOException e) { throw new IllegalStateException("'${aapt}' not found: apt-get install aapt android-framework-res") }
if (!new File(frameworkRes).isFile()) throw new IllegalStateException("${frameworkRes} not found: apt-get install android-framework-res")
// manifest: the package must be in it (AGP 8 keeps it in build.gradle as namespace instead)
def manifestText = manifest.getText('UTF-8')
def appPackage = (manifestText =~ /<manifest\b[^>]*\bpackage="([^"]+)"/).with { it.find() ? it.group(1) : null }
if (appPackage == null) {
    appPackage = prop('android.package')
    if (!appPackage) throw new IllegalStateException("no package in ${manifest}; set the property android.package")
    manifestText = manifestText.replaceFirst(/<manifest\b/, "<manifest package=\"${appPackage}\"")
}
// the code's package (R, data binding) may differ from the application id in the manifest
def rPackage = prop('android.package') ?: appPackage

// ---- 1. inputs: the app's res first, then the AARs in declaration order ----------------
def aarRoot = new File(project.build.directory, 'aars')
def libs = []   // [name, package, resDir, rTxt]
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId.replace('.', '/')}/${a.artifactId}/${a.baseVersion}")
    def m = new File(dir, 'AndroidManifest.xml')
    def pkg = m.exists() ? (m.text =~ /package="([^"]+)"/).with { it.find() ? it.group(1) : null } : null
    libs << [name: a.artifactId, pkg: pkg, res: new File(dir, 'res'), rTxt: new File(dir, 'R.txt')]
}
out.deleteDir(); out.mkdirs()
manifest = new File(out, 'AndroidManifest.xml'); manifest.setText(manifestText, 'UTF-8')
def resRoot = new File(out, 'res')
def resDirs = []
def copyTree = { File from, File to ->
    from.eachFileRecurse { f ->
        if (f.isFile()) {
            def t = new File(to, from.toPath().relativize(f.toPath()).toString())
            t.parentFile.mkdirs(); Files.copy(f.toPath(), t.toPath())
        }
    }
}
def appCopy = new File(resRoot, '000-app')
if (appRes.isDirectory()) copyTree(appRes, appCopy) else appCopy.mkdirs()
resDirs << appCopy
libs.eachWithIndex { l, i ->
    if (l.res.isDirectory()) {
        def d = new File(resRoot, String.format("%03d-%s", i + 1, l.name)); d.mkdirs(); copyTree(l.res, d); resDirs << d
    }
}

// ---- 1a. res/navigation: aapt1 has no "navigation" type ("invalid resource directory name").
// The project has none; an earlier prototype compiled it as "transition" and renamed the type.
if ((appCopy.listFiles() ?: []).any { it.isDirectory() && (it.name == 'navigation' || it.name.startsWith('navigation-')) })
    throw new IllegalStateException("res/navigation is not supported by aapt1 (see RECIPE.md, known limits)")

// ---- 1b. aapt2-only constructs -> aapt1 -------------------------------------------------
// <macro> (aapt2 compile-time macros, e.g. Material 1.12): inline every @macro/x, drop the tags.
def macros = [:]
def valuesFiles = { resDirs.collectMany { d -> (d.listFiles() ?: []).findAll { it.name.startsWith('values') }.collectMany { (it.listFiles() ?: []).findAll { it.name.endsWith('.xml') } } } }
valuesFiles().each { f ->
    (f.getText('UTF-8') =~ /(?s)<macro name="([^"]+)">(.*?)<\/macro>/).each { all, n, v -> macros[n] = v.trim() }
}
def expand
expand = { String s, int depth = 0 ->
    if (depth > 20) throw new IllegalStateException("macro loop in $s")
    s.replaceAll(/@(?:[\w.]+:)?macro\/([\w.]+)/) { all, n ->
        if (!macros.containsKey(n)) throw new IllegalStateException("unknown macro $n")
        expand(macros[n], depth + 1)
    }
}
// strings: aapt1 rejects unescaped apostrophes and several non-positional %-specifiers (aapt2 warns)
def specRe = /%%|%n|%(\d+\$)?[-#+0,(]*\d*(?:\.\d+)?[sdfxXoceEgGbBhHaA]/
def nonPositional = { String t -> int n = 0; (t =~ specRe).each { m -> if (m[0] != '%%' && m[0] != '%n' && m[1] == null) n++ }; n }
def escapeApos = { String body -> body.trim().startsWith('"') ? body : body.replaceAll(/(?<!\\)'/, Matcher.quoteReplacement("\\'")) }
def positional = { String t -> int i = 0; t.replaceAll(specRe) { all, pos -> (all == '%%' || all == '%n' || pos != null) ? all : ('%' + (++i) + '$' + all.substring(1)) } }
def fixStrings = { String s ->
    s = s.replaceAll(/(?s)<string(\s[^>]*)?>(.*?)<\/string>/) { all, attrs, body ->
        attrs = attrs ?: ''
        if (nonPositional(body) > 1 && !attrs.contains('formatted=')) attrs += ' formatted="false"'
        "<string${attrs}>${escapeApos(body)}</string>"
    }
    s = s.replaceAll(/(?s)<string-array(\s[^>]*)?>(.*?)<\/string-array>/) { all, attrs, body ->
        attrs = attrs ?: ''
        def items = body.replaceAll(/(?s)(<item\b[^>]*>)(.*?)(<\/item>)/) { a2, open, b2, close -> open + escapeApos(b2) + close }
        if ((body =~ /(?s)<item\b[^>]*>(.*?)<\/item>/).findAll().any { nonPositional(it[1]) > 1 } && !attrs.contains('formatted=')) attrs += ' formatted="false"'
        "<string-array${attrs}>${items}</string-array>"
    }
    s.replaceAll(/(?s)<plurals(\s[^>]*)?>(.*?)<\/plurals>/) { all, attrs, body ->
        def items = body.replaceAll(/(?s)(<item\b[^>]*>)(.*?)(<\/item>)/) { a2, open, b2, close ->
            def t = escapeApos(b2); if (nonPositional(t) > 1) t = positional(t)
            open + t + close
        }
        "<plurals${attrs ?: ''}>${items}</plurals>"
    }
}
def fixValues = { String s ->
    s = fixStrings(s)
    s = s.replaceAll(/(?s)\s*<macro name="[^"]+">.*?<\/macro>/, '')
    s = s.replaceAll(/<id(\s+name="[^"]+")\s*\/>/, '<item type="id"$1/>')            // <id name=x/>
    s = s.replaceAll(/<id(\s+name="[^"]+")\s*><\/id>/, '<item type="id"$1/>')
    s = s.replaceAll(/<dimen(\s+name="[^"]+")\s*>([^<]*%)<\/dimen>/, '<item type="dimen"$1>$2</item>')   // fraction in <dimen>
    // inside <declare-styleable>: aapt1 rejects a format on android: attrs and duplicate attrs
    s.replaceAll(/(?s)<declare-styleable\b.*?<\/declare-styleable>/) { String block ->
        def seen = [] as Set
        block = block.replaceAll(/(?s)<attr\b([^>]*?)name="(android:[^"]+)"([^>]*?)(\/>|>.*?<\/attr>)/) { all, pre, n, post, end ->
            "<attr name=\"${n}\"/>"
        }
        block.replaceAll(/(?s)<attr\b[^>]*?name="([^"]+)"[^>]*?(\/>|>.*?<\/attr>)/) { all, n, end ->
            seen.add(n) ? all : ''
        }
    }
}
resDirs.each { d ->
    d.eachFileRecurse { f ->
        if (!f.isFile() || !f.name.endsWith('.xml')) return
        def s = f.getText('UTF-8'); def t = s
        if (f.parentFile.name.startsWith('values')) t = fixValues(t)
        if (t.contains('macro/')) t = expand(t)
        if (t != s) f.setText(t, 'UTF-8')
    }
}

// ---- 1c. ids that are only referenced (@id/x before or without any @+id/x): aapt1 needs them declared
def allIds = [] as Set
resDirs.each { d -> d.eachFileRecurse { f ->
    if (f.isFile() && f.name.endsWith('.xml')) (f.getText('UTF-8') =~ /@\+?id\/([\w.]+)/).each { all, n -> allIds << n }
} }
def idsDir = new File(resRoot, '999-ids/values'); idsDir.mkdirs()
new File(idsDir, 'ids.xml').setText('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' +
        allIds.sort().collect { "  <item type=\"id\" name=\"${it}\"/>" }.join('\n') + '\n</resources>\n', 'UTF-8')
resDirs << idsDir.parentFile

// ---- 1d. framework resources newer than framework-res.apk (API 29), e.g. android:lStar and
// @android:color/system_* (API 31+): a tiny "android" package (aapt -x, package id 0x01) declares
// them with their real ids, read from android-all's android.R classes, and is given to aapt as -I.
def fw = [] as Set
def dumpOut = new StringBuffer()
def dump = [aapt, 'dump', 'resources', frameworkRes].execute(); dump.consumeProcessOutput(dumpOut, new StringBuffer()); dump.waitFor()
(dumpOut =~ /spec resource 0x[0-9a-f]{8} android:([\w-]+)\/([\w.]+):/).each { all, t, n -> fw << (t + '/' + n) }
def needed = [] as Set
resDirs.each { d -> d.eachFileRecurse { f ->
    if (!f.isFile() || !f.name.endsWith('.xml')) return
    def s = f.getText('UTF-8')
    (s =~ /@android:(\w+)\/([\w.]+)/).each { all, t, n -> needed << (t + '/' + n) }
    (s =~ /\?android:(?:attr\/)?([\w.]+)/).each { all, n -> needed << ('attr/' + n) }
    (s =~ /\sandroid:(\w+)\s*=/).each { all, n -> needed << ('attr/' + n) }
    (s =~ /name="android:(\w+)"/).each { all, n -> needed << ('attr/' + n) }
} }
def newer = needed.findAll { !fw.contains(it) }.sort()
def extraIncludes = []
if (newer) {
    def androidAll = project.artifacts.find { it.groupId == 'org.robolectric' && it.artifactId == 'android-all' }?.file
    def cl = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null)
    def supRes = new File(out, 'framework-supplement/res/values'); supRes.mkdirs()
    def lines = []
    def unknown = []
    newer.each { String tn ->
        def (t, n) = tn.split('/')
        Integer id = null
        try { id = Class.forName('android.R$' + t, false, cl).getField(n.replace('.', '_')).getInt(null) } catch (Throwable e) { }
        if (id == null) { unknown << tn; return }
        switch (t) {
            case 'attr': lines << "  <attr name=\"${n}\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>"; break
            case 'color': lines << "  <color name=\"${n}\">#FF808080</color>"; break
            case 'dimen': lines << "  <dimen name=\"${n}\">0dp</dimen>"; break
            case 'string': lines << "  <string name=\"${n}\"></string>"; break
            case 'integer': lines << "  <integer name=\"${n}\">0</integer>"; break
            case 'bool': lines << "  <bool name=\"${n}\">false</bool>"; break
            case 'style': lines << "  <style name=\"${n}\"/>"; break
            case 'id': lines << "  <item type=\"id\" name=\"${n}\"/>"; break
            default: unknown << tn; return
        }
        lines << String.format('  <public type="%s" name="%s" id="0x%08x"/>', t, n, id)
    }
    cl.close()
    if (unknown) log.warn("framework resources unknown to framework-res.apk and android-all (aapt will fail on them): ${unknown}")
    new File(supRes, 'values.xml').setText("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n${lines.join('\n')}\n</resources>\n", 'UTF-8')
    def supManifest = new File(out, 'framework-supplement/AndroidManifest.xml')
    supManifest.text = '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n'
    def supApk = new File(out, 'framework-supplement.apk')
    def sp = [aapt, 'package', '-f', '-x', '-M', supManifest.path, '-S', supRes.parentFile.path, '-F', supApk.path].execute()
    def spErr = new StringBuffer(); sp.consumeProcessOutput(spErr, spErr)
    if (sp.waitFor() != 0) throw new IllegalStateException("aapt (framework supplement) failed:\n$spErr")
    extraIncludes << supApk.path
    log.info("framework supplement: ${newer.size() - unknown.size()} resources newer than framework-res.apk")
}

// ---- 2. public.xml: keep the committed ids -----------------------------------------------
// resources the app's res defines: [type, name]
def defined = [] as Set
def plusIds = [] as Set   // ids only created by @+id/ in XML files
def typeOfDir = { String dir -> dir.split('-')[0] }
if (appRes.isDirectory()) appRes.eachDir { dir ->
    def t = typeOfDir(dir.name)
    dir.eachFile { f ->
        if (t == 'values') {
            def s = f.getText('UTF-8')
            (s =~ /<(string|color|dimen|bool|integer|style|attr|plurals|fraction|drawable)\b[^>]*?\bname="([^"]+)"/).each { all, tag, n ->
                if (!n.startsWith('android:')) defined << [tag, n]
            }
            (s =~ /<(string-array|integer-array|array)\b[^>]*?\bname="([^"]+)"/).each { all, tag, n -> defined << ['array', n] }
            (s =~ /<item\b[^>]*?\btype="([^"]+)"[^>]*?\bname="([^"]+)"|<item\b[^>]*?\bname="([^"]+)"[^>]*?\btype="([^"]+)"/).each { all, t1, n1, n2, t2 ->
                defined << [t1 ?: t2, n1 ?: n2]
            }
        } else {
            defined << [t, f.name.replaceAll(/(\.9)?\.[^.]+$/, '')]
        }
        if (f.name.endsWith('.xml')) (f.getText('UTF-8') =~ /@\+id\/([\w.]+)/).each { all, n -> plusIds << n }
    }
}
plusIds.removeAll(defined.findAll { it[0] == 'id' }.collect { it[1] })
plusIds.each { defined << ['id', it] }
def fieldName = { String n -> n.replaceAll(/[.:\-]/, '_') }
// committed R.java: type -> field -> id (R.styleable is not used: its indexes and arrays are ignored)
def committed = [:].withDefault { [:] }
if (committedR.exists()) {
    def type = null
    committedR.eachLine('UTF-8') { line ->
        def m = line =~ /static final class (\w+)/
        if (m.find()) { type = m.group(1); return }
        m = line =~ /public static (?:final )?int (\w+)\s*=\s*(-?\d+|0x[0-9a-fA-F]+);/
        if (m.find() && type && type != 'styleable') {
            def v = m.group(2).startsWith('0x') ? Long.parseLong(m.group(2).substring(2), 16) as int : m.group(2) as int
            committed[type][m.group(1)] = v
        }
    }
}
if (committed.isEmpty()) throw new IllegalStateException("no ids read from ${committedR} (property android.committedR)")
// aapt1 aborts unless attr is type 1 ("First type is not attr!"), while the committed R (aapt2
// numbering) has e.g. anim=0x01, attr=0x04. So aapt gets public ids with those two type ids
// swapped, and the packaged table/XML are patched back afterwards (3b).
int finalAttrType = committed['attr'] ? ((committed['attr'].values().first() >>> 16) & 0xff) : 1
int typeA = 1, typeB = finalAttrType
def swapType = { int t -> t == typeA ? typeB : (t == typeB ? typeA : t) }
def remapId = { int id -> ((id >>> 24) == 0x7f) ? (((id & ~0x00ff0000) | (swapType((id >>> 16) & 0xff) << 16)) as int) : id }
def publicLines = []
def notInR = []
defined.sort { it[0] + '/' + it[1] }.each { t, n ->
    def id = committed[t][fieldName(n)]
    if (id == null) { if (t != 'attr') notInR << "$t/$n"; return }   // attr: a library attr the app only names
    publicLines << String.format('  <public type="%s" name="%s" id="0x%08x"/>', t, n, remapId(id))
}
if (notInR) log.warn("${notInR.size()} app resources have no id in ${committedR.name} (aapt picks one): ${notInR.take(20)}")
def publicXml = new File(appCopy, 'values/zz_committed_r_public.xml')
publicXml.parentFile.mkdirs()
// aapt1 checks <public> before it compiles the layouts that create @+id/s: declare those ids here
def idLines = plusIds.sort().collect { "  <item type=\"id\" name=\"${it}\"/>" }
publicXml.setText("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n${(idLines + publicLines).join('\n')}\n</resources>\n", 'UTF-8')
log.info("public.xml: ${publicLines.size()} pinned ids")

// ---- 3. aapt ----------------------------------------------------------------------------
def aaptGen = new File(out, 'aapt-gen'); aaptGen.mkdirs()
def apk = new File(out, 'resources.ap_')
def cmd = [aapt, 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '--non-constant-id',
           '-M', manifest.path, '-I', frameworkRes]
extraIncludes.each { cmd += ['-I', it] }
resDirs.each { cmd += ['-S', it.path] }
if (appAssets.isDirectory()) cmd += ['-A', appAssets.path]
cmd += ['-m', '-J', aaptGen.path, '--output-text-symbols', out.path, '-F', apk.path]
new File(out, 'aapt-command.txt').text = cmd.join(' \\\n  ') + '\n'
def proc = cmd.execute()
def err = new StringBuffer(); proc.consumeProcessOutput(err, err)
def noise = { String l -> !l.trim() || l.contains('ResourceType W') || l.startsWith('warning: Package not found for resource #0101') }
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err.toString().readLines().findAll { !noise(it) }.take(60).join('\n'))
new File(out, 'aapt-output.txt').text = err.toString()
if (err.toString().trim()) log.debug(err.toString())

// ---- 3b. swap the type ids back in resources.arsc and every compiled XML ---------------------
if (typeA != typeB) {
    def patchValue = { java.nio.ByteBuffer bb, int off ->          // Res_value: size u16, res0 u8, dataType u8, data u32
        int dt = bb.get(off + 3) & 0xff
        if (dt == 1 || dt == 2 || dt == 7 || dt == 8) bb.putInt(off + 4, remapId(bb.getInt(off + 4)))   // (dynamic) reference/attribute
    }
    def u16 = { java.nio.ByteBuffer bb, int off -> bb.getShort(off) & 0xffff }
    def patchArsc = { byte[] data ->
        def bb = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        for (int pos = u16(bb, 2); pos < data.length; pos += bb.getInt(pos + 4)) {
            if (u16(bb, pos) != 0x0200 || bb.getInt(pos + 8) != 0x7f) continue       // RES_TABLE_PACKAGE_TYPE, id 0x7f
            int pkgEnd = pos + bb.getInt(pos + 4)
            int sp = pos + bb.getInt(pos + 268)                                       // typeStrings pool
            int offs = sp + u16(bb, sp + 2)
            int oa = bb.getInt(offs + 4 * (typeA - 1)), ob = bb.getInt(offs + 4 * (typeB - 1))
            bb.putInt(offs + 4 * (typeA - 1), ob); bb.putInt(offs + 4 * (typeB - 1), oa)
            for (int c = pos + u16(bb, pos + 2); c < pkgEnd; c += bb.getInt(c + 4)) {
                int ct = u16(bb, c)
                if (ct == 0x0202 || ct == 0x0201) bb.put(c + 8, (byte) swapType(bb.get(c + 8) & 0xff))
                if (ct != 0x0201) continue                                            // RES_TABLE_TYPE_TYPE
                if ((bb.get(c + 9) & 0x01) != 0) throw new IllegalStateException('sparse type chunk')
                int count = bb.getInt(c + 12), entriesStart = bb.getInt(c + 16), hs = u16(bb, c + 2)
                for (int i = 0; i < count; i++) {
                    int eo = bb.getInt(c + hs + 4 * i)
                    if (eo == -1) continue
                    int e = c + entriesStart + eo
                    int esize = u16(bb, e)
                    if ((u16(bb, e + 2) & 0x0001) != 0) {                                // FLAG_COMPLEX: map entry
                        bb.putInt(e + 8, remapId(bb.getInt(e + 8)))                       // parent
                        int n = bb.getInt(e + 12)
                        for (int m = e + esize, j = 0; j < n; j++, m += 12) { bb.putInt(m, remapId(bb.getInt(m))); patchValue(bb, m + 4) }
                    } else patchValue(bb, e + esize)
                }
            }
        }
    }
    def patchXml = { byte[] data ->
        def bb = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN)
        if (data.length < 8 || u16(bb, 0) != 0x0003) return false                     // RES_XML_TYPE
        for (int pos = u16(bb, 2); pos < data.length; pos += bb.getInt(pos + 4)) {
            int t = u16(bb, pos), hs = u16(bb, pos + 2), size = bb.getInt(pos + 4)
            if (t == 0x0180) for (int p = pos + hs; p < pos + size; p += 4) bb.putInt(p, remapId(bb.getInt(p)))   // resource map
            else if (t == 0x0102) {                                                   // start element
                int ext = pos + hs
                int aStart = u16(bb, ext + 8), aSize = u16(bb, ext + 10), aCount = u16(bb, ext + 12)
                for (int i = 0; i < aCount; i++) patchValue(bb, ext + aStart + i * aSize + 12)
            } else if (t == 0x0104) patchValue(bb, pos + hs + 4)                       // CDATA
        }
        true
    }
    def tmp = new File(out, 'resources.swapped.ap_')
    new java.util.zip.ZipFile(apk).withCloseable { zin ->
        new java.util.zip.ZipOutputStream(new FileOutputStream(tmp)).withCloseable { zout ->
            zin.entries().each { ze ->
                byte[] data = zin.getInputStream(ze).bytes
                if (ze.name == 'resources.arsc') patchArsc(data)
                else if (ze.name.endsWith('.xml')) patchXml(data)
                def ne = new java.util.zip.ZipEntry(ze.name)
                ne.method = ze.method
                if (ze.method == java.util.zip.ZipEntry.STORED) {
                    def crc = new java.util.zip.CRC32(); crc.update(data)
                    ne.size = data.length; ne.compressedSize = data.length; ne.crc = crc.value
                }
                zout.putNextEntry(ne); zout.write(data); zout.closeEntry()
            }
        }
    }
    apk.delete(); tmp.renameTo(apk)
}

// ---- 4. R classes ---------------------------------------------------------------------------
// aapt's R.txt: "int attr foo 0x7f040001" / "int[] styleable Foo { 0x.., 0x.. }"
def table = [:].withDefault { [:] }   // type -> name -> value string
new File(out, 'R.txt').eachLine('UTF-8') { line ->
    def p = line.split(' ', 4)
    if (p.length == 4) table[p[1]][p[2]] = p[1] == 'styleable' && p[3].startsWith('{')
            ? p[3].replaceAll(/0x[0-9a-fA-F]{8}/) { String v -> String.format('0x%08x', remapId(Long.decode(v) as int)) }
            : (p[3].startsWith('0x') ? String.format('0x%08x', remapId(Long.decode(p[3]) as int)) : p[3])
}
// 4a. the committed R must be what aapt assigned
def mismatches = []
defined.each { t, n ->
    def c = committed[t][fieldName(n)]; def a = table[t][fieldName(n)]
    if (c != null && a != null && (Long.decode(a) as int) != c) mismatches << "$t/$n committed=0x${Integer.toHexString(c)} aapt=$a"
}
if (mismatches) throw new IllegalStateException("aapt did not keep committed ids:\n  " + mismatches.take(30).join('\n  '))
// 4a'. committed R fields that the app res does not define: their ids are dead at run time, or,
// when a library defines the same name (e.g. id/bottom), they name another id than the library R.
// In the real project this list should be empty (-Dandroid.committedR.check=fail makes it fatal).
def definedFields = defined.collect { t, n -> t + '/' + fieldName(n) } as Set
def undefinedInRes = [], shadowed = []
committed.each { t, fields -> fields.each { n, id ->
    if (definedFields.contains(t + '/' + n)) return
    def a = table[t][n]
    if (a != null && (Long.decode(a) as int) != id) shadowed << "$t/$n" else undefinedInRes << "$t/$n"
} }
if (undefinedInRes || shadowed) {
    def msg = "committed R fields not defined by the app res: ${undefinedInRes.size() + shadowed.size()}, " +
            "of which ${shadowed.size()} are library resources with another id, e.g. ${shadowed.take(8)}"
    if (prop('android.committedR.check') == 'fail') throw new IllegalStateException(msg) else log.info(msg)
}
genDir.deleteDir(); genDir.mkdirs()
// 4b. one R per library package, with the fields its R.txt names
def writeR = { String pkg, Map<String, Collection<String>> wanted ->
    def sb = new StringBuilder("/* generated by build/android-res.groovy from aapt R.txt */\npackage ${pkg};\n\npublic final class R {\n  private R() {}\n")
    wanted.keySet().sort().each { t ->
        sb << "  public static final class ${t} {\n    private ${t}() {}\n"
        wanted[t].sort().each { n ->
            def v = table[t][n]
            if (v == null) return
            sb << (v.startsWith('{') ? "    public static int[] ${n} = ${v};\n" : "    public static int ${n} = ${v};\n")
        }
        sb << "  }\n"
    }
    sb << "}\n"
    def f = new File(genDir, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs(); f.setText(sb.toString(), 'UTF-8')
}
def done = [rPackage] as Set
def missingSyms = []
libs.each { l ->
    if (!l.pkg || done.contains(l.pkg) || !l.rTxt.exists() || l.rTxt.length() == 0) return
    done << l.pkg
    def wanted = [:].withDefault { [] as Set }
    l.rTxt.eachLine('UTF-8') { line ->
        def p = line.split(' ', 4)
        if (p.length < 3) return
        if (table[p[1]].containsKey(p[2])) wanted[p[1]] << p[2] else missingSyms << "${l.pkg}: ${p[1]}/${p[2]}"
    }
    writeR(l.pkg, wanted)
}
if (missingSyms) log.warn("${missingSyms.size()} library R symbols not in the packaged table, e.g. ${missingSyms.take(10)}")
project.addCompileSourceRoot(genDir.path)

// ---- 5. Robolectric build-system API -------------------------------------------------------
def testRes = new File(project.build.directory, 'generated-test-resources/android')
def cfg = new File(testRes, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
def props = new Properties()
props['android_merged_manifest'] = manifest.absolutePath
props['android_resource_apk'] = apk.absolutePath
props['android_custom_package'] = rPackage
cfg.withWriter('UTF-8') { props.store(it, 'generated by build/android-res.groovy') }
project.addTestResource(new Resource(directory: testRes.path))
log.info("aapt: ${resDirs.size()} res dirs, ${done.size() - 1} library R classes, apk ${apk.length()} bytes")
