#!/usr/bin/env python3
"""Android part of the Maven build (generate-sources), run from the project root.

Unpacks the AARs that maven-dependency-plugin copied (their classes into target/classes, Robolectric's own ones
into target/test-classes), makes their resources readable for Debian's aapt 1, compiles src/main/res with them
into target/resources.ap_, writes each library's R class from the ids aapt gave, checks the committed R.java
against those ids, and tells Robolectric where the manifest and the resource apk are.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = 'src/main/AndroidManifest.xml'


def extract_jar(jar, classes_dir):
    with zipfile.ZipFile(jar) as z:
        z.extractall(classes_dir, [n for n in z.namelist() if not re.match(r'META-INF/(MANIFEST|.*\.(SF|RSA|DSA)$)', n)])


def unpack(aar, classes_dir):
    if aar.endswith('.jar'):
        return extract_jar(aar, classes_dir)
    name = os.path.basename(aar)[:-4]
    out = f'{T}/aar/{name}'
    if os.path.isdir(out):
        shutil.rmtree(out)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [f'{out}/classes.jar'] + glob.glob(f'{out}/libs/*.jar'):
        if os.path.exists(jar):
            extract_jar(jar, classes_dir)
    return out


def fix_res(res):
    """Rewrites what aapt 2 accepts and aapt 1 does not."""
    for d in glob.glob(f'{res}/*'):
        m = re.search(r'-v(\d+)', os.path.basename(d))
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(d)
    macros = {}
    for f in glob.glob(f'{res}/values*/*.xml'):
        for k, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[k] = v
    for f in glob.glob(f'{res}/*/*.xml'):
        s = open(f, encoding='utf-8').read()
        t = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
        t = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], t)
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
        t = t.replace('"@id/', '"@+id/')

        def styleable(m):
            seen, out = set(), []
            for a in re.finditer(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', m.group(2), re.S):
                attr = a.group(0)
                n = re.search(r'name="([^"]+)"', attr).group(1)
                if n in seen:
                    continue
                seen.add(n)
                if n.startswith('android:'):
                    attr = re.sub(r'\s+format="[^"]*"', '', attr)
                out.append(attr)
            return m.group(1) + '\n'.join(out) + m.group(3)

        t = re.sub(r'(<declare-styleable[^>]*[^/]>)(.*?)(</declare-styleable>)', styleable, t, flags=re.S)
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)


def lstar_apk():
    """android:lStar (API 31) is missing from the API 29 framework that Debian ships."""
    d = f'{T}/lstar'
    os.makedirs(f'{d}/res/values', exist_ok=True)
    open(f'{d}/AndroidManifest.xml', 'w').write('<manifest package="android"/>\n')
    open(f'{d}/res/values/values.xml', 'w').write(
        '<resources><attr name="lStar" format="float"/>'
        '<public type="attr" name="lStar" id="0x01010647"/></resources>\n')
    capture(['aapt', 'package', '-f', '-x', '-M', f'{d}/AndroidManifest.xml', '-S', f'{d}/res', '-F', f'{d}/lstar.apk'])
    return f'{d}/lstar.apk'


def capture(args):
    """Runs aapt quietly: its many warnings about the libraries' resources are shown only when it fails."""
    done = subprocess.run(args, capture_output=True, text=True)
    if done.returncode:
        sys.exit(done.stdout + done.stderr)


def symbols(path):
    """(type, name) -> value from an R.txt."""
    out = {}
    for line in open(path, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = parts[3].strip()
    return out


def write_library_r(lib, ids):
    rtxt, manifest = f'{lib}/R.txt', f'{lib}/AndroidManifest.xml'
    if not os.path.exists(rtxt) or not os.path.getsize(rtxt):
        return
    pkg = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1)
    classes = {}
    for line in open(rtxt, encoding='utf-8'):
        parts = line.split(' ', 3)
        if len(parts) < 4 or (parts[1], parts[2]) not in ids:
            continue
        kind, typ, name = parts[:3]
        value = ids[(typ, name)]
        java = 'int[]' if kind == 'int[]' else 'int'
        value = value.replace('{', 'new int[] {') if kind == 'int[]' else value
        classes.setdefault(typ, []).append(f'    public static {java} {name} = {value};')
    path = f'{T}/generated-sources/r/{pkg.replace(".", "/")}/R.java'
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w', encoding='utf-8') as f:
        f.write(f'package {pkg};\n\npublic final class R {{\n')
        for typ, fields in classes.items():
            f.write(f'  public static final class {typ} {{\n' + '\n'.join(fields) + '\n  }\n')
        f.write('}\n')


def check_committed_r(ids):
    src = open('src/main/java/com/norreria/withlogin/R.java', encoding='utf-8').read()
    wrong = []
    for typ, body in re.findall(r'static class (\w+) \{(.*?)\n  \}', src, re.S):
        for name, value in re.findall(r'int (\w+) = (0x[0-9a-f]+);', body):
            got = ids.get((typ, name))
            if got is not None and int(got, 16) != int(value, 16):
                wrong.append(f'R.{typ}.{name}: R.java {value}, aapt {got}')
    if wrong:
        sys.exit('ids differ from the committed R.java:\n' + '\n'.join(wrong))


def main():
    for d in (f'{T}/aar', f'{T}/generated-sources/r'):
        shutil.rmtree(d, ignore_errors=True)
    libs = [unpack(a, f'{T}/classes') for a in sorted(glob.glob(f'{T}/aars/*'))]
    libs = [lib for lib in libs if lib]
    for a in glob.glob(f'{T}/test-aars/*.aar'):
        unpack(a, f'{T}/test-classes')
    res_dirs = []
    for lib in libs:
        if os.path.isdir(f'{lib}/res') and os.listdir(f'{lib}/res'):
            fix_res(f'{lib}/res')
            res_dirs += ['-S', f'{lib}/res']
    os.makedirs(f'{T}/aapt-gen', exist_ok=True)
    capture(['aapt', 'package', '-f', '-m', '--no-crunch', '--auto-add-overlay', '--non-constant-id',
                    '-M', MANIFEST, '-S', 'src/main/res', *res_dirs, '-A', 'src/main/assets',
                    '-I', FRAMEWORK, '-I', lstar_apk(), '-F', f'{T}/resources.ap_', '-J', f'{T}/aapt-gen',
                    '--output-text-symbols', T])
    ids = symbols(f'{T}/R.txt')
    check_committed_r(ids)
    for lib in libs:
        write_library_r(lib, ids)
    os.makedirs(f'{T}/test-classes/com/android/tools', exist_ok=True)
    root = os.getcwd()
    with open(f'{T}/test-classes/com/android/tools/test_config.properties', 'w') as f:
        f.write(f'android_merged_manifest={root}/{MANIFEST}\n'
                f'android_resource_apk={root}/{T}/resources.ap_\n'
                'android_custom_package=com.norreria.withlogin\n')


if __name__ == '__main__':
    main()
