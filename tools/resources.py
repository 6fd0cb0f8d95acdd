#!/usr/bin/env python3
"""Build helper run by Maven (generate-sources): puts the AAR libraries' classes on the class paths, stages
their resources in a form Debian's aapt (v1, API-29 framework) accepts, links them with the app's resources
into target/resources.apk and R.java (for the app package and each library package), and writes the
Robolectric config that points at them. Usage: resources.py <project dir>"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.calsania.rooplayfree"
LSTAR = "0x01010647"

base = os.path.abspath(sys.argv[1])
lenient = sys.argv[2:] == ["true"]
target = os.path.join(base, "target")
staged = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")


def known_framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"spec resource 0x[0-9a-f]+ android:attr/(\w+)", out))


def extract_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or re.match(r"libs/[^/]+\.jar$", name):
                with zipfile.ZipFile(z.open(name)) as jar:
                    for entry in jar.namelist():
                        # classes, and the Kotlin module files that make top-level functions visible
                        if entry.endswith(".kotlin_module") or entry.endswith(".class") and not entry.startswith("META-INF/"):
                            jar.extract(entry, dest)


def rewrite_values(text, macros, framework_attrs):
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">(-?[0-9.]+%)</dimen>", r'<item name="\1" type="fraction">\2</item>', text)

    def styleable(m):
        body, seen = m.group(2), set()
        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(1)).group(1)
            if name in seen or (name.startswith("android:") and name[8:] not in framework_attrs):
                return ""
            seen.add(name)
            return '<attr name="%s"/>' % name if name.startswith("android:") else a.group(0)
        body = re.sub(r"<attr ([^>]*?)/>", attr, body)
        return m.group(1) + body + m.group(3)
    text = re.sub(r"(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", styleable, text, flags=re.S)
    return text


def rewrite_any(text, macros, framework_attrs):
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)
    text = text.replace('"@id/', '"@+id/') if "<declare-styleable" not in text else text
    # android: attributes unknown to API 29
    def drop(m):
        return "" if m.group(1) not in framework_attrs else m.group(0)
    text = re.sub(r"\s+android:(\w+)=\"[^\"]*\"", drop, text)
    text = re.sub(r"<item name=\"android:(\w+)\">[^<]*</item>", drop, text)
    return text


def stage(aar, framework_attrs):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        manifest = z.read("AndroidManifest.xml").decode()
        package = re.search(r"package=\"([^\"]+)\"", manifest).group(1)
        res = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
        if not res:
            return package, None
        dest = os.path.join(staged, name)
        for n in res:
            folder = n.split("/")[1]
            if re.search(r"-v(3[1-9])\b", folder):
                continue
            z.extract(n, dest)
    resdir = os.path.join(dest, "res")
    macros, fractions = {}, set()
    for f in glob.glob(os.path.join(resdir, "values*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        for m in re.finditer(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", text):
            macros[m.group(1)] = m.group(2).strip()
        fractions.update(re.findall(r"<dimen name=\"([^\"]+)\">-?[0-9.]+%</dimen>", text))
    if os.path.isdir(os.path.join(resdir, "navigation")):
        os.rename(os.path.join(resdir, "navigation"), os.path.join(resdir, "xml"))
    for f in glob.glob(os.path.join(resdir, "*", "*.xml")):
        text = open(f, encoding="utf-8").read()
        if os.path.basename(os.path.dirname(f)).startswith("values"):
            text = rewrite_values(text, macros, framework_attrs)
        text = rewrite_any(text, macros, framework_attrs).replace("@navigation/", "@xml/")
        for name in fractions:
            text = text.replace("@dimen/%s<" % name, "@fraction/%s<" % name).replace('"@dimen/%s"' % name, '"@fraction/%s"' % name)
        open(f, "w", encoding="utf-8").write(text)
    return package, resdir


def fix_lstar(r_java):
    """aapt drops ColorStateListItem's android:lStar (unknown to API 29); put it back with its real id."""
    text = open(r_java).read()
    m = re.search(r"public static final int\[\] ColorStateListItem = \{\s*([^}]*)\};", text)
    if not m or LSTAR in m.group(1):
        return text
    ids = [int(x.strip(), 16) for x in m.group(1).split(",") if x.strip()]
    names = {ids[int(i)]: n for n, i in re.findall(r"public static final int ColorStateListItem_(\w+) = (\d+);", text)}
    names[int(LSTAR, 16)] = "android_lStar"
    ids = sorted(names)
    text = text.replace(m.group(0), "public static final int[] ColorStateListItem = {%s};"
                        % ", ".join("0x%08x" % i for i in ids))
    for i, v in enumerate(ids):
        field = "public static final int ColorStateListItem_%s = " % names[v]
        if field in text:
            text = re.sub(re.escape(field) + r"\d+;", field + "%d;" % i, text)
        else:
            text = text.replace("public static final int[] ColorStateListItem = ", field + "%d;\n        " % i
                                + "public static final int[] ColorStateListItem = ", 1)
    return text


def main():
    stamp = os.path.join(target, "aar", ".extracted")
    framework_attrs = known_framework_attrs()
    main_aars = sorted(glob.glob(os.path.join(target, "aar", "main", "*.aar")))
    main_names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(target, "aar", "test", "*.aar")))
                 if os.path.basename(a) not in main_names]
    fresh = not os.path.exists(stamp)
    if fresh:
        shutil.rmtree(staged, ignore_errors=True)
        for aar in main_aars:
            extract_classes(aar, os.path.join(target, "classes"))
        for aar in test_aars:
            extract_classes(aar, os.path.join(target, "test-classes"))
    packages, resdirs = [], []
    for aar in main_aars:
        name = os.path.basename(aar)[:-4]
        if fresh:
            package, resdir = stage(aar, framework_attrs)
            open(os.path.join(target, "aar", name + ".package"), "w").write(package)
        else:
            package = open(os.path.join(target, "aar", name + ".package")).read()
            resdir = os.path.join(staged, name, "res")
            resdir = resdir if os.path.isdir(resdir) else None
        packages.append(package)
        if resdir:
            resdirs.append(resdir)
    open(stamp, "w").close()

    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(base, "src", "main", "res")]
    for d in resdirs:
        cmd += ["-S", d]
    linked = gen + ".new"
    shutil.rmtree(linked, ignore_errors=True)
    os.makedirs(linked)
    cmd += ["-J", linked, "-F", os.path.join(target, "resources.apk")]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stderr)
        # lenient: keep the last R that linked, so the code still compiles
        sys.exit(0 if lenient and os.path.isdir(gen) else result.returncode)
    shutil.rmtree(gen, ignore_errors=True)
    os.rename(linked, gen)

    r_java = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
    text = fix_lstar(r_java)
    open(r_java, "w").write(text)
    for package in set(packages) - {APP_PACKAGE}:
        folder = os.path.join(gen, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        open(os.path.join(folder, "R.java"), "w").write(text.replace("package %s;" % APP_PACKAGE, "package %s;" % package, 1))

    config = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.apk"))
        f.write("android_merged_manifest=%s\n" % os.path.join(base, "src", "main", "AndroidManifest.xml"))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


main()
