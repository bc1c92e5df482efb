/*
 * Prepares the Android library inputs for a plain JVM build of the app and its Robolectric tests.
 * main first unzips the test-scope AARs. Then, for each compile AAR, it unzips the AAR, merges its
 * classes.jar into the classes folder, and collects its res folder and, when it has a non-empty
 * R.txt, the package named in its manifest. Those two lists feed a single aapt call that writes
 * the R sources and the packaged resources file. All extractions share unzip, and only the rating
 * dialog's classes pass through the ASM remapper on the way.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * Build step (run by pom.xml): unzips each AAR that copy-dependencies left in one folder per
 * artifact, copies its classes into target/classes, and runs Debian's aapt over the app's res and
 * every AAR's res to make R for the app and each library package, and the .ap_ Robolectric reads.
 * The rating dialog is built on the old support library: its three support class names are pointed
 * at their androidx classes, as Android's Jetifier does.
 *
 * Args: aarsDir unpackDir classesDir genDir apOut manifest resDir frameworkRes testAarsDir
 * (the test-scope AARs are only unzipped: surefire takes their classes.jar).
 */
public class UnpackAars {
    /**
     * Keys and values are internal, slash-separated class names, the form ASM's SimpleRemapper
     * looks up, so a dotted name here would never match. Map.of rejects duplicate keys when the
     * class loads.
     */
    static final Map<String, String> JETIFIED = Map.of(
        "android/support/v7/app/AppCompatDialog", "androidx/appcompat/app/AppCompatDialog",
        "android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat",
        "android/support/v4/graphics/drawable/DrawableCompat", "androidx/core/graphics/drawable/DrawableCompat");

    public static void main(String[] a) throws Exception {
        Path aars = Paths.get(a[0]), unpack = Paths.get(a[1]), classes = Paths.get(a[2]);
        // res keeps the order the folders are visited in, and that order becomes the order of the
        // library -S arguments after the app's own.
        List<String> res = new ArrayList<>(), packages = new ArrayList<>();
        // Test AARs only go through aarIn and unzip, so their res and R.txt never reach the aapt
        // call. Each folder must hold an .aar, because aarIn throws NoSuchElementException on a
        // folder without one.
        for (Path dir : aarDirs(Paths.get(a[8]))) unzip(Files.newInputStream(aarIn(dir)), unpack.resolve(dir.getFileName()), false);
        // Folders are sorted, so the -S order and the --extra-packages list come out the same on
        // every run.
        for (Path dir : aarDirs(aars)) {
            Path aar = aarIn(dir), out = unpack.resolve(dir.getFileName());
            unzip(Files.newInputStream(aar), out, false);
            // An AAR without classes.jar, one with only resources, skips this step but can still
            // add res and a package below.
            if (Files.exists(out.resolve("classes.jar"))) {
                // Every classes.jar lands in the same folder and Files.write overwrites, so a
                // class found in two jars ends as the copy from the later folder in sort order.
                // Jetifying is chosen by "ratingdialog" appearing anywhere in the AAR's path.
                unzip(Files.newInputStream(out.resolve("classes.jar")), classes, aar.toString().contains("ratingdialog"));
            }
            if (Files.isDirectory(out.resolve("res"))) res.add(out.resolve("res").toString());
            Path rTxt = out.resolve("R.txt");
            // A missing or empty R.txt means no R class is requested for that library's package.
            // When R.txt has content, readString needs AndroidManifest.xml beside it and throws if
            // it is absent.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                // This takes the first package="..." match in the raw manifest text, without
                // parsing the XML.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(out.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        Files.createDirectories(Paths.get(a[3]));
        // -m makes aapt write R.java sources under -J. The app's manifest and res come first, and
        // when several -S folders define the same resource, aapt uses the leftmost one, so app
        // resources win over library ones.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "-J", a[3], "-M", a[5], "-S", a[6]));
        for (String r : res) { cmd.add("-S"); cmd.add(r); }
        // --auto-add-overlay lets library resources the app does not declare be added instead of
        // rejected, and --extra-packages has aapt emit an R class with the same ids for each
        // listed package. -I links against the framework resources, and -F names the .ap_ output.
        cmd.addAll(List.of("--auto-add-overlay", "--extra-packages", String.join(":", packages), "-I", a[7], "-F", a[4]));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // inheritIO sends aapt's own messages to the build log. A non-zero exit fails the step,
        // and the message carries the full command.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + cmd);
    }

    static List<Path> aarDirs(Path parent) throws IOException {
        List<Path> dirs = new ArrayList<>();
        // Every entry of the parent is kept, plain files included, and main treats each entry as
        // an artifact folder.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(parent)) { ds.forEach(dirs::add); }
        Collections.sort(dirs);
        return dirs;
    }

    static Path aarIn(Path dir) throws IOException {
        // Only the first match is used, and a directory stream's order is unspecified, so each
        // folder is expected to hold exactly one .aar.
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.aar")) { return ds.iterator().next(); }
    }

    /** Unzips a stream; with jetify, class files are rewritten to the androidx names. */
    static void unzip(InputStream in, Path dest, boolean jetify) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                Path target = dest.resolve(e.getName()).normalize();
                if (e.isDirectory()) { Files.createDirectories(target); continue; }
                // Parent folders are made per file because a zip need not list a directory entry
                // before the files inside it.
                Files.createDirectories(target.getParent());
                // On a ZipInputStream, readAllBytes stops at the end of the current entry, not the
                // end of the whole archive.
                byte[] bytes = zip.readAllBytes();
                if (jetify && e.getName().endsWith(".class")) {
                    // Flags 0 keep the existing max stack and frames instead of recomputing them.
                    // That works here because only names change, so ASM needs no class hierarchy.
                    ClassWriter w = new ClassWriter(0);
                    // ClassRemapper rewrites every type reference, descriptor and signature that
                    // names a JETIFIED key. SimpleRemapper returns null for any other name, which
                    // leaves that name unchanged.
                    new ClassReader(bytes).accept(new ClassRemapper(w, new SimpleRemapper(Opcodes.ASM9, JETIFIED)), 0);
                    bytes = w.toByteArray();
                }
                Files.write(target, bytes);
            }
        }
    }
}
