#!/usr/bin/env python3
"""Build step run by Maven before compiling: unpacks the AARs that maven-dependency-plugin copied,
puts their classes on the class paths, links the app's and the AARs' resources with aapt v1, and
writes the R classes (the app's, com.dralevo.R and each library package's) and Robolectric's
test_config.properties.

Usage: android_resources.py <project dir> <framework-res.apk>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

base = os.path.abspath(sys.argv[1])
framework = sys.argv[2]
target = os.path.join(base, "target")
aars = os.path.join(target, "aars")
unpacked = os.path.join(target, "aar")
gen = os.path.join(target, "generated-sources", "r")
APP_PACKAGE = "com.dalberex.iosdialer"
SECOND_PACKAGES = ["com.dralevo"]


def unpack_classes(aar_dir, out):
    os.makedirs(out, exist_ok=True)
    jars = [os.path.join(aar_dir, "classes.jar")]
    libs = os.path.join(aar_dir, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if not n.startswith("META-INF/"):
                        z.extract(n, out)


def fix_resources(src, dst):
    """Copies an AAR's res folder with the rewrites that aapt v1 needs for API 29."""
    for folder in sorted(os.listdir(src)):
        m = re.search(r"-v(\d+)$", folder)
        if m and int(m.group(1)) > 29:
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            s = os.path.join(src, folder, name)
            d = os.path.join(dst, folder, name)
            if not name.endswith(".xml"):
                shutil.copyfile(s, d)
                continue
            text = open(s, encoding="utf-8").read()
            if folder.startswith("values"):
                text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                              r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
                text = re.sub(r'<declare-styleable.*?</declare-styleable>',
                              lambda m: re.sub(r'<attr ([^>]*name="android:[^"]+"[^>]*)>',
                                               lambda a: "<attr %s>" % re.sub(r'\s*format="[^"]*"', "",
                                                                             a.group(1)),
                                               m.group(0)), text, flags=re.S)
            else:
                text = text.replace('"@id/', '"@+id/')
            open(d, "w", encoding="utf-8").write(text)


def aar_package(aar_dir):
    manifest = open(os.path.join(aar_dir, "AndroidManifest.xml"), encoding="utf-8").read()
    return re.search(r'package="([^"]+)"', manifest).group(1)


def read_symbols(path):
    """R.txt rows: (kind, type, name) -> value."""
    table = {}
    for line in open(path, encoding="utf-8"):
        parts = line.strip().split(" ", 3)
        if len(parts) == 4:
            table[(parts[1], parts[2])] = (parts[0], parts[3])
    return table


def write_r(package, rows, out_root):
    by_type = {}
    for (rtype, name), (kind, value) in rows.items():
        by_type.setdefault(rtype, []).append((kind, name, value))
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        lines.append("  public static final class %s {" % rtype)
        for kind, name, value in sorted(by_type[rtype], key=lambda r: r[1]):
            lines.append("    public static %s %s = %s;" % (kind, name, value))
        lines.append("  }")
    lines.append("}")
    folder = os.path.join(out_root, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "R.java"), "w", encoding="utf-8").write("\n".join(lines) + "\n")


def main():
    classes = os.path.join(target, "classes")
    test_classes = os.path.join(target, "test-classes")
    main_aars = sorted(os.listdir(os.path.join(aars, "main")))
    test_aars = [a for a in sorted(os.listdir(os.path.join(aars, "test"))) if a not in main_aars]
    res_dirs = []
    symbol_files = []
    for kind, names, out in (("main", main_aars, classes), ("test", test_aars, test_classes)):
        for name in names:
            d = os.path.join(unpacked, name[:-4])
            if not os.path.isdir(d):
                with zipfile.ZipFile(os.path.join(aars, kind, name)) as z:
                    z.extractall(d)
            unpack_classes(d, out)
            if kind == "main":
                res = os.path.join(d, "res")
                fixed = os.path.join(d, "res-fixed")
                if os.path.isdir(res) and os.listdir(res):
                    if not os.path.isdir(fixed):
                        fix_resources(res, fixed)
                    res_dirs.append(fixed)
                if os.path.isfile(os.path.join(d, "R.txt")):
                    symbol_files.append((aar_package(d), os.path.join(d, "R.txt")))

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
    symbols_dir = os.path.join(target, "r-txt")
    os.makedirs(symbols_dir, exist_ok=True)
    apk = os.path.join(target, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", framework, "-S", os.path.join(base, "src", "main", "res")]
    for r in res_dirs:
        cmd += ["-S", r]
    assets = os.path.join(base, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", gen, "--output-text-symbols", symbols_dir, "-F", apk]
    subprocess.run(cmd, check=True)

    app_r = os.path.join(gen, *APP_PACKAGE.split("."), "R.java")
    app_source = open(app_r, encoding="utf-8").read()
    for package in SECOND_PACKAGES:
        folder = os.path.join(gen, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        open(os.path.join(folder, "R.java"), "w", encoding="utf-8").write(
            app_source.replace("package %s;" % APP_PACKAGE, "package %s;" % package, 1))

    app_symbols = read_symbols(os.path.join(symbols_dir, "R.txt"))
    packages = {}
    for package, path in symbol_files:
        if package in (APP_PACKAGE, *SECOND_PACKAGES):
            continue
        rows = packages.setdefault(package, {})
        for key in read_symbols(path):
            if key in app_symbols:
                rows[key] = app_symbols[key]
    for package, rows in packages.items():
        write_r(package, rows, gen)

    os.makedirs(os.path.join(test_classes, "com", "android", "tools"), exist_ok=True)
    with open(os.path.join(test_classes, "com", "android", "tools", "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


main()
