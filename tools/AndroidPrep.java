// Android resource + AAR preparation for a plain Maven build (no Android SDK, no Gradle).
// Run by exec-maven-plugin in generate-sources:  java tools/AndroidPrep.java key=value ...
// Steps: read `mvn dependency:list` output -> unpack every AAR (classes.jar + libs/*.jar into
// target/classes or target/test-classes, res/ into target/android/aar/<lib>/res with fixes for aapt v1),
// build a tiny "framework extension" package with the public ids of API 30+ framework symbols
// (taken from android.R in the android-all jar), link everything with Debian's aapt v1 against
// framework-res.apk (API 29), compile R classes (app + one per library package, from each AAR's R.txt),
// and write com/android/tools/test_config.properties for Robolectric.
// Options: assets=dir[,dir...] (merged in order), apk=path (a copy of the linked package archive),
// aidl=dir aidlOut=dir (Java for each interface .aidl of dir, by Debian's aidl tool),
// noAttrType=true (a package without attrs numbers its types from 0x7f01, as aapt2 does; see dropAttrType).
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.*;

public class AndroidPrep {
  static Map<String, String> opt = new HashMap<>();
  static Path out, classes, testClasses;
  static boolean verbose;

  static String o(String k, String def) { return opt.getOrDefault(k, def); }

  record Aar(String ga, String version, String scope, Path file) {}

  public static void main(String[] args) throws Exception {
    long t0 = System.currentTimeMillis();
    for (String a : args) { int i = a.indexOf('='); opt.put(a.substring(0, i), a.substring(i + 1)); }
    verbose = Boolean.parseBoolean(o("verbose", "false"));
    Path base = Paths.get(o("basedir", "."));
    out = base.resolve(o("out", "target/android"));
    classes = base.resolve(o("classes", "target/classes"));
    testClasses = base.resolve(o("testClasses", "target/test-classes"));
    Path manifest = base.resolve(o("manifest", "src/main/AndroidManifest.xml"));
    Path appRes = base.resolve(o("res", "src/main/res"));
    List<Path> appAssets = new ArrayList<>();
    for (String a : o("assets", "src/main/assets").split(",")) appAssets.add(base.resolve(a.trim()));
    String aapt = o("aapt", "aapt");
    Path frameworkRes = Paths.get(o("frameworkRes", "/usr/share/android-framework-res/framework-res.apk"));
    if (!Files.exists(frameworkRes)) fail("missing " + frameworkRes + " (apt-get install aapt android-framework-res)");

    deleteTree(out.resolve("aar")); deleteTree(out.resolve("assets")); deleteTree(out.resolve("r-src"));
    Files.createDirectories(out); Files.createDirectories(classes); Files.createDirectories(testClasses);

    // 1. dependency list (mvn dependency:list -DoutputAbsoluteArtifactFilename=true -DoutputFile=...)
    List<Aar> aars = new ArrayList<>();
    Path androidAll = null;
    Pattern line = Pattern.compile("^\\s*([^:\\s]+):([^:]+):([^:]+):(?:([^:]+):)?([^:]+):([^:]+):(/[^ ]+)(\\s.*)?$");
    for (String l : Files.readAllLines(base.resolve(o("deps", "target/android-deps.txt")))) {
      Matcher m = line.matcher(l);
      if (!m.matches()) continue;
      String g = m.group(1), a = m.group(2), type = m.group(3), ver = m.group(5), scope = m.group(6);
      Path f = Paths.get(m.group(7));
      if (type.equals("aar")) aars.add(new Aar(g + ":" + a, ver, scope, f));
      if (g.equals("org.robolectric") && a.equals("android-all")) androidAll = f;
    }
    if (androidAll == null && opt.containsKey("androidAll")) androidAll = Paths.get(opt.get("androidAll"));

    // 2. unpack AARs
    List<String[]> libs = new ArrayList<>(); // {package, resDir or null, R.txt path or null}
    Path mergedAssets = out.resolve("assets");
    Files.createDirectories(mergedAssets);
    int nClasses = 0;
    for (Aar aar : aars) {
      boolean test = aar.scope.equals("test");
      Path dir = out.resolve("aar").resolve(aar.ga.replace(':', '_') + "-" + aar.version);
      Files.createDirectories(dir);
      String pkg = null;
      boolean hasRes = false;
      try (ZipFile z = new ZipFile(aar.file.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          String n = e.getName();
          if (e.isDirectory()) continue;
          if (n.equals("AndroidManifest.xml")) {
            String txt = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
            Files.writeString(dir.resolve(n), txt);
            Matcher pm = Pattern.compile("package=\"([^\"]+)\"").matcher(txt);
            if (pm.find()) pkg = pm.group(1);
          } else if (n.equals("R.txt")) {
            Files.copy(z.getInputStream(e), dir.resolve(n), StandardCopyOption.REPLACE_EXISTING);
          } else if (n.startsWith("res/") && !test) {
            Path p = dir.resolve(n); Files.createDirectories(p.getParent());
            Files.copy(z.getInputStream(e), p, StandardCopyOption.REPLACE_EXISTING);
            hasRes = true;
          } else if (n.startsWith("assets/") && !test) {
            Path p = mergedAssets.resolve(n.substring(7)); Files.createDirectories(p.getParent());
            Files.copy(z.getInputStream(e), p, StandardCopyOption.REPLACE_EXISTING);
          } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
            nClasses += unjar(z.getInputStream(e), test ? testClasses : classes, aar.ga.replace(':', '_'));
          }
        }
      }
      if (pkg == null) fail("no package in manifest of " + aar.file);
      if (!test) {
        Path rtxt = dir.resolve("R.txt");
        boolean hasR = Files.exists(rtxt) && Files.size(rtxt) > 0;
        libs.add(new String[] {pkg, hasRes ? dir.resolve("res").toString() : null, hasR ? rtxt.toString() : null});
      }
    }
    for (Path a : appAssets) if (Files.isDirectory(a)) copyTree(a, mergedAssets);

    // 3. fix resources for aapt v1 (aapt2-only syntax); the app's res is fixed in a copy, never in place
    List<Path> libResDirs = libs.stream().filter(l -> l[1] != null).map(l -> Paths.get(l[1])).collect(Collectors.toList());
    Path appResCopy = out.resolve("app-res");
    deleteTree(appResCopy);
    if (Files.isDirectory(appRes)) copyTree(appRes, appResCopy);
    List<Path> allRes = new ArrayList<>(libResDirs);
    if (Files.isDirectory(appResCopy)) allRes.add(0, appResCopy);
    sanitize(allRes);

    // 4. framework extension package: public ids of framework symbols newer than API 29
    Path ext = null;
    if (androidAll != null && !o("frameworkExt", "true").equals("false")) ext = frameworkExt(aapt, androidAll, frameworkRes);

    // 5. manifest: inject package / uses-sdk if missing (what AGP's manifest merger would add)
    String man = Files.readString(manifest);
    String appPkg = o("appPackage", null);
    Matcher pm = Pattern.compile("<manifest[^>]*\\spackage=\"([^\"]+)\"").matcher(man);
    if (pm.find()) { if (appPkg == null) appPkg = pm.group(1); }
    else if (appPkg != null) man = man.replaceFirst("<manifest", "<manifest package=\"" + appPkg + "\"");
    else fail("manifest has no package and no appPackage= given");
    man = man.replace("${applicationId}", appPkg);
    if (!man.contains("<uses-sdk")) {
      man = man.replaceFirst("(<manifest[^>]*>)", "$1\n    <uses-sdk android:minSdkVersion=\"" + o("minSdk", "21")
          + "\" android:targetSdkVersion=\"" + o("targetSdk", "35") + "\"/>");
    }
    Path mergedManifest = out.resolve("AndroidManifest.xml");
    Files.writeString(mergedManifest, man);

    // 6. aapt package
    Path rsrc = out.resolve("r-src");
    Files.createDirectories(rsrc);
    Path apk = out.resolve("resources.ap_");
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
        "-M", mergedManifest.toString(), "-I", frameworkRes.toString()));
    if (ext != null) { cmd.add("-I"); cmd.add(ext.toString()); }
    if (Files.isDirectory(appResCopy)) { cmd.add("-S"); cmd.add(appResCopy.toString()); }
    for (Path d : libResDirs) { cmd.add("-S"); cmd.add(d.toString()); }
    cmd.addAll(List.of("-A", mergedAssets.toString(), "-J", rsrc.toString(), "--output-text-symbols", out.toString(),
        "-F", apk.toString()));
    if (opt.containsKey("aaptExtra")) cmd.addAll(Arrays.asList(opt.get("aaptExtra").trim().split("\\s+")));
    run(cmd, true);
    if (o("noAttrType", "false").equals("true")) dropAttrType(apk, rsrc);
    if (opt.containsKey("apk")) { // the linked package (binary manifest + resources) as an installable archive
      Path dest = Paths.get(opt.get("apk"));
      Files.createDirectories(dest.getParent());
      Files.copy(apk, dest, StandardCopyOption.REPLACE_EXISTING);
    }

    // 7. R classes: app R from aapt; one R per library package with that library's R.txt symbols
    Map<String, String> values = new LinkedHashMap<>(); // "type name" -> value text
    Map<String, String> kinds = new HashMap<>();
    for (String l : Files.readAllLines(out.resolve("R.txt"))) {
      String[] p = l.split(" ", 4);
      if (p.length < 4) continue;
      values.put(p[1] + " " + p[2], p[3]); kinds.put(p[1] + " " + p[2], p[0]);
    }
    Map<String, TreeSet<String>> perPkg = new TreeMap<>();
    // fullR=pkg,pkg (or *): those library R classes get every symbol, like aapt --extra-packages / a
    // transitive R class (AARs built with non-transitive R list only their own symbols in R.txt)
    Set<String> fullR = new HashSet<>(Arrays.asList(o("fullR", "").split(",")));
    for (String[] l : libs) {
      if (l[0].equals(appPkg)) continue;
      if (fullR.contains("*") || fullR.contains(l[0])) {
        perPkg.computeIfAbsent(l[0], k -> new TreeSet<>()).addAll(values.keySet());
        continue;
      }
      if (l[2] == null) continue;
      TreeSet<String> set = perPkg.computeIfAbsent(l[0], k -> new TreeSet<>());
      for (String r : Files.readAllLines(Paths.get(l[2]))) {
        String[] p = r.split(" ", 4);
        if (p.length >= 3) set.add(p[1] + " " + p[2]);
      }
    }
    int missing = 0;
    List<String> missingList = new ArrayList<>();
    for (var en : perPkg.entrySet()) {
      Map<String, StringBuilder> byType = new TreeMap<>();
      for (String key : en.getValue()) {
        String v = values.get(key);
        if (v == null) { missing++; if (missingList.size() < 5) missingList.add(en.getKey() + " " + key); continue; }
        String[] tn = key.split(" ");
        byType.computeIfAbsent(tn[0], k -> new StringBuilder())
            .append("    public static final ").append(kinds.get(key)).append(' ').append(tn[1]).append(" = ")
            .append(v.startsWith("{") ? "{" + v.substring(1, v.length() - 1).trim() + "}" : v).append(";\n");
      }
      StringBuilder sb = new StringBuilder("package " + en.getKey() + ";\npublic final class R {\n  private R() {}\n");
      for (var t : byType.entrySet())
        sb.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey())
            .append("() {}\n").append(t.getValue()).append("  }\n");
      sb.append("}\n");
      Path f = rsrc.resolve(en.getKey().replace('.', '/')).resolve("R.java");
      Files.createDirectories(f.getParent());
      Files.writeString(f, sb);
    }
    if (missing > 0) System.out.println("[android-prep] WARNING " + missing + " library R symbols (from stale R.txt entries) are not in the final table and were skipped, e.g. " + missingList);
    List<Path> rFiles;
    try (Stream<Path> s = Files.walk(rsrc)) { rFiles = s.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList()); }
    JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
    List<String> jargs = new ArrayList<>(List.of("-nowarn", "-encoding", "UTF-8", "--release", o("release", "17"),
        "-implicit:none", "-proc:none", "-d", classes.toString()));
    for (Path p : rFiles) jargs.add(p.toString());
    int rc = jc.run(null, null, null, jargs.toArray(new String[0]));
    if (rc != 0) fail("javac failed on R classes");

    // 8. AIDL interfaces (parcelable declarations only serve as imports)
    if (opt.containsKey("aidl") && Files.isDirectory(base.resolve(opt.get("aidl")))) {
      Path aidlDir = base.resolve(opt.get("aidl"));
      List<Path> aidls;
      try (Stream<Path> s = Files.walk(aidlDir)) { aidls = s.filter(p -> p.toString().endsWith(".aidl")).collect(Collectors.toList()); }
      for (Path p : aidls)
        // an interface whose Java is written by hand in src/main/java serves as an import only
        if (Files.readString(p).contains("interface ")
            && !Files.exists(base.resolve("src/main/java").resolve(aidlDir.relativize(p).toString().replaceAll("\\.aidl$", ".java"))))
          run(List.of(o("aidlTool", "aidl"), "--lang=java", "-I" + aidlDir, "-o" + base.resolve(opt.get("aidlOut")), p.toString()), false);
    }

    // 9. Robolectric config (binary resources)
    Path cfg = testClasses.resolve("com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    Properties pr = new Properties();
    pr.setProperty("android_merged_manifest", mergedManifest.toAbsolutePath().toString());
    pr.setProperty("android_merged_assets", mergedAssets.toAbsolutePath().toString());
    pr.setProperty("android_resource_apk", apk.toAbsolutePath().toString());
    pr.setProperty("android_custom_package", appPkg);
    try (Writer w = Files.newBufferedWriter(cfg)) { pr.store(w, "generated by tools/AndroidPrep.java"); }
    System.out.printf("[android-prep] %d AARs (%d class files), %d library R classes, %.1fs%n", aars.size(), nClasses,
        perPkg.size(), (System.currentTimeMillis() - t0) / 1000.0);
  }

  // ---- AAR res fixes: aapt2-only constructs that Android 10's aapt rejects
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  static final Pattern MACRO = Pattern.compile("\\s*<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
  static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("(<attr\\b[^>]*?name=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"|(<attr\\b[^>]*?)\\s+format=\"[^\"]*\"([^>]*?name=\"android:[^\"]+\")");
  static final Pattern DIMEN_PERCENT = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*(-?[0-9.]+%p?)\\s*</dimen>");
  static final Pattern OVERLAYABLE = Pattern.compile("\\s*<overlayable\\b.*?</overlayable>", Pattern.DOTALL);
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
  // enum values that API 30+ added to attributes API 29 already had: aapt v1 rejects them; drop such style items
  static final Pattern NEW_ENUM_VALUES = Pattern.compile(
      "\\s*<item\\s+name=\"android:windowLayoutInDisplayCutoutMode\">\\s*always\\s*</item>");

  static void sanitize(List<Path> resDirs) throws IOException {
    Map<String, String> macros = new HashMap<>();
    List<Path> xmls = new ArrayList<>();
    for (Path d : resDirs) try (Stream<Path> s = Files.walk(d)) {
      s.filter(p -> p.toString().endsWith(".xml")).forEach(xmls::add);
    }
    for (Path p : xmls) {
      if (!p.getParent().getFileName().toString().startsWith("values")) continue;
      String s = Files.readString(p), s0 = s;
      Matcher m = MACRO.matcher(s);
      while (m.find()) macros.put(m.group(1), m.group(2).trim());
      s = MACRO.matcher(s).replaceAll("");
      s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
      s = ANDROID_ATTR_FORMAT.matcher(s).replaceAll("$1$2$3");
      s = DIMEN_PERCENT.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
      s = OVERLAYABLE.matcher(s).replaceAll("");
      s = NEW_ENUM_VALUES.matcher(s).replaceAll("");
      if (!s.equals(s0)) Files.writeString(p, s);
    }
    for (Path p : xmls) {
      String s = Files.readString(p), s0 = s;
      for (int i = 0; i < 5 && s.contains("@macro/"); i++)
        s = MACRO_REF.matcher(s).replaceAll(mr -> Matcher.quoteReplacement(macros.getOrDefault(mr.group(1), mr.group())));
      String dir = p.getParent().getFileName().toString();
      if (dir.startsWith("layout")) s = s.replace("\"@id/", "\"@+id/");
      if (!s.equals(s0)) Files.writeString(p, s);
    }
  }

  // ---- public ids of framework resources that API 29's framework-res.apk lacks, as an extra -I package
  static Path frameworkExt(String aapt, Path androidAll, Path frameworkRes) throws Exception {
    Path dir = out.resolve("framework-ext");
    Path apk = dir.resolve("framework-ext.apk");
    Path stamp = dir.resolve("source.txt");
    String key = androidAll.toAbsolutePath() + "|" + frameworkRes.toAbsolutePath();
    if (Files.exists(apk) && Files.exists(stamp) && Files.readString(stamp).equals(key)) return apk;
    deleteTree(dir);
    Files.createDirectories(dir.resolve("res/values"));
    // names known to framework-res (API 29)
    Set<String> known = new HashSet<>();
    Process p = new ProcessBuilder(aapt, "dump", "resources", frameworkRes.toString()).redirectErrorStream(false).start();
    p.getErrorStream().close();
    Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/(\\S+?):");
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String l; (l = r.readLine()) != null; ) {
        Matcher m = spec.matcher(l);
        if (m.find()) known.add(m.group(1) + "/" + (m.group(1).equals("style") ? m.group(2).replace('.', '_') : m.group(2)));
      }
    }
    p.waitFor();
    if (known.size() < 1000) fail("could not read " + frameworkRes + " with aapt dump");
    StringBuilder sb = new StringBuilder("<resources>\n");
    int n = 0;
    try (URLClassLoader cl = new URLClassLoader(new URL[] {androidAll.toUri().toURL()}, null)) {
      String[] types = {"attr", "color", "dimen", "string", "bool", "integer", "id", "array", "drawable", "style"};
      for (String t : types) {
        Class<?> c;
        try { c = Class.forName("android.R$" + t, false, cl); } catch (ClassNotFoundException e) { continue; }
        Map<Integer, Integer> typeIds = new HashMap<>();
        List<Field> fs = new ArrayList<>();
        for (Field f : c.getDeclaredFields())
          if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())) { fs.add(f); typeIds.merge((f.getInt(null) >> 16) & 0xff, 1, Integer::sum); }
        int mainType = typeIds.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(0);
        for (Field f : fs) {
          int id = f.getInt(null);
          if (((id >> 16) & 0xff) != mainType) continue; // flagged (non-finalized) resources live in other type ids
          if (known.contains(t + "/" + f.getName())) continue;
          String name = t.equals("style") ? f.getName().replace('_', '.') : f.getName();
          String decl = switch (t) {
            case "attr" -> "<attr name=\"" + name + "\"/>";
            case "color" -> "<color name=\"" + name + "\">#ff000000</color>";
            case "dimen" -> "<dimen name=\"" + name + "\">0dp</dimen>";
            case "string" -> "<string name=\"" + name + "\"></string>";
            case "bool" -> "<bool name=\"" + name + "\">false</bool>";
            case "integer" -> "<integer name=\"" + name + "\">0</integer>";
            case "id" -> "<item type=\"id\" name=\"" + name + "\"/>";
            case "array" -> "<array name=\"" + name + "\"/>";
            case "drawable" -> "<drawable name=\"" + name + "\">#00000000</drawable>";
            default -> "<style name=\"" + name + "\"/>";
          };
          sb.append("  ").append(decl).append("\n  <public type=\"").append(t).append("\" name=\"").append(name)
              .append("\" id=\"0x").append(String.format("%08x", id)).append("\"/>\n");
          n++;
        }
      }
    }
    sb.append("</resources>\n");
    Files.writeString(dir.resolve("res/values/public.xml"), sb);
    Files.writeString(dir.resolve("AndroidManifest.xml"),
        "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(), "-S",
        dir.resolve("res").toString(), "-F", apk.toString()), false);
    Files.writeString(stamp, key);
    System.out.println("[android-prep] framework extension: " + n + " symbols newer than framework-res");
    return apk;
  }

  // ---- aapt v1 always gives the attr type id 0x01, even when a package has no attrs. noAttrType=true drops that
  // empty type from the linked package and moves every other type of the package one id down, in the table, in
  // the binary XML files and in the R sources, so the ids match an R written by aapt2 for the same resources.
  static int shiftId(int id) { return (id >>> 24) == 0x7f && ((id >> 16) & 0xff) >= 2 ? id - 0x10000 : id; }

  static void shiftValue(ByteBuffer b, int valuePos) { // Res_value: u16 size, u8 res0, u8 dataType, u32 data
    int type = b.get(valuePos + 3) & 0xff;
    if (type == 1 || type == 2 || type == 7 || type == 8) b.putInt(valuePos + 4, shiftId(b.getInt(valuePos + 4)));
  }

  static byte[] shiftTable(byte[] in) {
    ByteBuffer b = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN);
    int pkg = b.getShort(2) & 0xffff; // the table header is followed by the global string pool, then the package
    pkg += b.getInt(pkg + 4);
    if (b.getShort(pkg) != 0x0200) fail("noAttrType: unexpected table layout");
    int pkgHeader = b.getShort(pkg + 2) & 0xffff, pkgEnd = pkg + b.getInt(pkg + 4);
    int pool = pkg + b.getInt(pkg + 268); // typeStrings pool: drop the first offset ("attr"), keep the string data
    int attrSpec = -1;
    for (int c = pkg + pkgHeader; c < pkgEnd; c += b.getInt(c + 4)) {
      int type = b.getShort(c) & 0xffff;
      if ((type == 0x0201 || type == 0x0202) && b.get(c + 8) == 1) {
        if (type == 0x0201 || b.getInt(c + 12) != 0) fail("noAttrType: the package has attrs");
        attrSpec = c; // the empty attr type spec goes
        continue;
      }
      if (type == 0x0201 || type == 0x0202) b.put(c + 8, (byte) (b.get(c + 8) - 1));
      if (type != 0x0201) continue;
      int count = b.getInt(c + 12), entries = c + b.getInt(c + 16), offsets = c + (b.getShort(c + 2) & 0xffff);
      for (int i = 0; i < count; i++) {
        int off = b.getInt(offsets + 4 * i);
        if (off == -1) continue;
        int e = entries + off, flags = b.getShort(e + 2) & 0xffff;
        if ((flags & 1) == 0) { shiftValue(b, e + 8); continue; }
        b.putInt(e + 8, shiftId(b.getInt(e + 8)));
        int n = b.getInt(e + 12), m = e + (b.getShort(e) & 0xffff);
        for (int k = 0; k < n; k++, m += 12) { b.putInt(m, shiftId(b.getInt(m))); shiftValue(b, m + 4); }
      }
    }
    int specSize = attrSpec < 0 ? 0 : b.getInt(attrSpec + 4);
    b.putInt(pool + 8, b.getInt(pool + 8) - 1);      // stringCount
    b.putInt(pool + 20, b.getInt(pool + 20) - 4);    // stringsStart
    if (b.getInt(pool + 24) != 0) b.putInt(pool + 24, b.getInt(pool + 24) - 4); // stylesStart
    b.putInt(pool + 4, b.getInt(pool + 4) - 4);      // size
    b.putInt(pkg + 4, b.getInt(pkg + 4) - 4 - specSize);
    b.putInt(4, b.getInt(4) - 4 - specSize);
    b.putInt(pkg + 276, b.getInt(pkg + 276) - 4);    // keyStrings follow the type strings
    if (b.getInt(pkg + 272) > 0) b.putInt(pkg + 272, b.getInt(pkg + 272) - 1); // lastPublicType
    int firstOffset = pool + (b.getShort(pool + 2) & 0xffff);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(in, 0, firstOffset);
    if (attrSpec < 0) out.write(in, firstOffset + 4, in.length - firstOffset - 4);
    else {
      out.write(in, firstOffset + 4, attrSpec - firstOffset - 4);
      out.write(in, attrSpec + specSize, in.length - attrSpec - specSize);
    }
    return out.toByteArray();
  }

  static byte[] shiftXml(byte[] in) {
    ByteBuffer b = ByteBuffer.wrap(in).order(ByteOrder.LITTLE_ENDIAN);
    for (int c = b.getShort(2) & 0xffff; c < in.length; c += b.getInt(c + 4)) {
      if (b.getShort(c) != 0x0102) continue; // start element: attributes with typed values
      int ext = c + (b.getShort(c + 2) & 0xffff);
      int start = ext + (b.getShort(ext + 8) & 0xffff), size = b.getShort(ext + 10) & 0xffff, n = b.getShort(ext + 12) & 0xffff;
      for (int i = 0; i < n; i++) shiftValue(b, start + i * size + 12);
    }
    return in;
  }

  static void dropAttrType(Path apk, Path rsrc) throws IOException {
    Path tmp = apk.resolveSibling(apk.getFileName() + ".tmp");
    try (ZipFile z = new ZipFile(apk.toFile()); ZipOutputStream zo = new ZipOutputStream(Files.newOutputStream(tmp))) {
      for (ZipEntry e : Collections.list(z.entries())) {
        byte[] data = z.getInputStream(e).readAllBytes();
        if (e.getName().equals("resources.arsc")) data = shiftTable(data);
        else if (e.getName().endsWith(".xml") && data.length > 8 && data[0] == 3 && data[1] == 0) data = shiftXml(data);
        ZipEntry ne = new ZipEntry(e.getName());
        if (e.getMethod() == ZipEntry.STORED) {
          CRC32 crc = new CRC32(); crc.update(data);
          ne.setMethod(ZipEntry.STORED); ne.setSize(data.length); ne.setCompressedSize(data.length); ne.setCrc(crc.getValue());
        }
        zo.putNextEntry(ne); zo.write(data); zo.closeEntry();
      }
    }
    Files.move(tmp, apk, StandardCopyOption.REPLACE_EXISTING);
    Pattern id = Pattern.compile("0x7f([0-9a-f]{2})([0-9a-f]{4})");
    List<Path> texts = new ArrayList<>(List.of(out.resolve("R.txt")));
    try (Stream<Path> s = Files.walk(rsrc)) { s.filter(p -> p.toString().endsWith(".java")).forEach(texts::add); }
    for (Path p : texts)
      Files.writeString(p, id.matcher(Files.readString(p)).replaceAll(m -> String.format("0x%08x", shiftId((int) Long.parseLong(m.group().substring(2), 16)))));
  }

  // ---- helpers
  static int unjar(InputStream in, Path dest, String tag) throws IOException {
    int n = 0;
    ZipInputStream zin = new ZipInputStream(in);
    for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
      String n2 = e.getName();
      if (e.isDirectory() || n2.endsWith("module-info.class") || n2.startsWith("META-INF/versions/")
          || n2.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)") || n2.equals("META-INF/MANIFEST.MF")) continue;
      // all AARs share one class directory: keep each library's Kotlin module file under its own name
      // (some libraries use generic names such as META-INF/library_release.kotlin_module)
      if (n2.startsWith("META-INF/") && n2.endsWith(".kotlin_module")) n2 = "META-INF/" + tag + "__" + n2.substring(9);
      Path p = dest.resolve(n2).normalize();
      if (!p.startsWith(dest)) continue;
      Files.createDirectories(p.getParent());
      Files.copy(zin, p, StandardCopyOption.REPLACE_EXISTING);
      if (n2.endsWith(".class")) n++;
    }
    return n;
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path p : (Iterable<Path>) s::iterator) {
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t);
        else Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
    }
  }

  static void run(List<String> cmd, boolean filterNoise) throws Exception {
    if (verbose) System.out.println("[android-prep] " + String.join(" ", cmd));
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    StringBuilder log = new StringBuilder();
    try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
      for (String l; (l = r.readLine()) != null; ) {
        // aapt warns about every reference into the extension package; those are expected
        if (filterNoise && (l.contains("ResourceType W") || l.contains("Package not found for resource #01"))) continue;
        log.append(l).append('\n');
      }
    }
    int rc = p.waitFor();
    if (log.length() > 0) System.out.print(log);
    if (rc != 0) fail(cmd.get(0) + " " + cmd.get(1) + " failed (exit " + rc + ")");
  }

  static void fail(String msg) { System.err.println("[android-prep] ERROR " + msg); System.exit(1); }
}
