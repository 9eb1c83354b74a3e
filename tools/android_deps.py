#!/usr/bin/env python3
"""Resolve Android/KMP libraries the way Gradle does (Gradle module metadata, android variants,
highest version wins), download them into the Maven local repository, unpack AAR/JAR classes into
target/classes, link app + library resources with aapt, generate R classes for the app and every
library package, and write Robolectric's com/android/tools/test_config.properties."""
import argparse, concurrent.futures as cf, hashlib, json, os, re, shutil, subprocess, sys, urllib.request, zipfile
import xml.etree.ElementTree as ET

REPO_URL = None  # set from --repo-url: the pom passes ${project.remoteArtifactRepositories[0].url}
NS = {"m": "http://maven.apache.org/POM/4.0.0"}

# ---------------------------------------------------------------- versions
_QUAL = {"dev": 0, "alpha": 1, "a": 1, "beta": 2, "b": 2, "milestone": 3, "m": 3, "rc": 4, "cr": 4, "snapshot": 5}
def vkey(v):
    out = []
    for t in re.findall(r"\d+|[A-Za-z]+", v):
        out.append((3, int(t), "") if t.isdigit() else (1, _QUAL.get(t.lower(), 3), t.lower()))
    return out
def vcmp_max(a, b):
    ka, kb = vkey(a), vkey(b)
    n = max(len(ka), len(kb))
    ka += [(2, 0, "")] * (n - len(ka)); kb += [(2, 0, "")] * (n - len(kb))
    return a if ka >= kb else b

# ---------------------------------------------------------------- fetching
class Repo:
    def __init__(self, local):
        self.local = local
    def path(self, g, a, v, name):
        return os.path.join(self.local, *g.split("."), a, v, name)
    def get(self, g, a, v, name, optional=False):
        p = self.path(g, a, v, name)
        miss = p + ".missing"
        if os.path.exists(p):
            return p
        if optional and os.path.exists(miss):
            return None
        url = f"{REPO_URL}/{g.replace('.', '/')}/{a}/{v}/{name}"
        try:
            with urllib.request.urlopen(url, timeout=60) as r:
                data = r.read()
        except urllib.error.HTTPError as e:
            if e.code == 404:
                if optional:
                    os.makedirs(os.path.dirname(p), exist_ok=True); open(miss, "w").close()
                    return None
                raise SystemExit(f"not found: {url}")
            raise
        os.makedirs(os.path.dirname(p), exist_ok=True)
        tmp = p + ".part"
        with open(tmp, "wb") as f: f.write(data)
        os.replace(tmp, p)
        return p

# ---------------------------------------------------------------- metadata
def pick_variant(variants):
    best, best_score = None, -1
    for var in variants:
        at = var.get("attributes", {})
        if at.get("org.gradle.category", "library") != "library": continue
        usage = at.get("org.gradle.usage", "")
        if usage not in ("java-runtime", "java-api"): continue
        env = at.get("org.gradle.jvm.environment"); pt = at.get("org.jetbrains.kotlin.platform.type")
        if env == "android" or pt == "androidJvm": s = 30
        elif pt in (None, "jvm") and env in (None, "standard-jvm"): s = 20
        else: continue
        if usage == "java-runtime": s += 5
        if at.get("com.android.build.api.attributes.BuildTypeAttr") == "debug": s -= 2
        if s > best_score: best, best_score = var, s
    return best

def version_of(spec):
    if isinstance(spec, str): return spec
    return spec.get("strictly") or spec.get("requires") or spec.get("prefers")

class Node:
    def __init__(self): self.deps, self.constraints, self.files = [], [], []

def pom_props(root):
    props = {}
    pe = root.find("m:properties", NS)
    if pe is not None:
        for c in pe: props[c.tag.split("}")[1]] = (c.text or "").strip()
    return props

def load_pom(repo, g, a, v, depth=0):
    p = repo.get(g, a, v, f"{a}-{v}.pom", optional=True)
    if not p: return None
    root = ET.parse(p).getroot()
    props = pom_props(root); managed = {}
    parent = root.find("m:parent", NS)
    if parent is not None and depth < 5:
        pg, pa, pv = (parent.find("m:" + t, NS).text.strip() for t in ("groupId", "artifactId", "version"))
        pp = load_pom(repo, pg, pa, pv, depth + 1)
        if pp: props = {**pp[1], **props}; managed.update(pp[2])
    props.update({"project.version": v, "project.groupId": g, "pom.version": v})
    def sub(s):
        for _ in range(5):
            s2 = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s)
            if s2 == s: break
            s = s2
        return s
    dm = root.find("m:dependencyManagement/m:dependencies", NS)
    if dm is not None:
        for d in dm.findall("m:dependency", NS):
            ver = d.find("m:version", NS)
            if ver is not None:
                managed[(sub(d.find("m:groupId", NS).text.strip()), sub(d.find("m:artifactId", NS).text.strip()))] = sub(ver.text.strip())
    return root, props, managed, sub

def read_node(repo, g, a, v):
    n = Node()
    mod = repo.get(g, a, v, f"{a}-{v}.module", optional=True)
    if mod:
        meta = json.load(open(mod))
        var = pick_variant(meta.get("variants", []))
        if var is None:
            return n
        if "available-at" in var:
            aa = var["available-at"]
            n.deps.append((aa["group"], aa["module"], aa["version"], "jar"))
            return n
        for d in var.get("dependencies", []):
            if d.get("attributes", {}).get("org.gradle.category") in ("platform", "enforced-platform"): continue
            ver = version_of(d.get("version", {}))
            if ver: n.deps.append((d["group"], d["module"], ver, "jar"))
        for d in var.get("dependencyConstraints", []):
            ver = version_of(d.get("version", {}))
            if ver: n.constraints.append((d["group"], d["module"], ver))
        n.files = [f["url"] for f in var.get("files", [])]
        return n
    loaded = load_pom(repo, g, a, v)
    if not loaded: raise SystemExit(f"no metadata for {g}:{a}:{v}")
    root, props, managed, sub = loaded
    pk = root.find("m:packaging", NS)
    pk = sub(pk.text.strip()) if pk is not None and pk.text else "jar"
    if pk != "pom":
        n.files = [f"{a}-{v}.{'aar' if pk == 'aar' else 'jar'}"]
    deps = root.find("m:dependencies", NS)
    for d in (deps.findall("m:dependency", NS) if deps is not None else []):
        t = lambda k: (sub(d.find("m:" + k, NS).text.strip()) if d.find("m:" + k, NS) is not None and d.find("m:" + k, NS).text else None)
        if (t("scope") or "compile") not in ("compile", "runtime") or t("optional") == "true": continue
        if t("classifier"): continue
        dg, da = t("groupId"), t("artifactId")
        dv = t("version") or managed.get((dg, da))
        if not dv: continue
        dv = dv.strip("[]()").split(",")[0]
        n.deps.append((dg, da, dv, t("type") or "jar"))
    return n

# ---------------------------------------------------------------- resolution
def resolve(repo, roots, pool):
    """roots: list of (g, a, v). Returns {(g, a): (v, Node)} with highest-version-wins."""
    cache = {}
    def node(g, a, v):
        k = (g, a, v)
        if k not in cache: cache[k] = pool.submit(read_node, repo, g, a, v)
        return cache[k]
    requested = {}
    for g, a, v in roots: requested[(g, a)] = v
    while True:
        seen, frontier, constraints = {}, [(g, a) for g, a, _ in roots], {}
        # prefetch
        while frontier:
            futs = {(g, a): node(g, a, requested[(g, a)]) for g, a in frontier if (g, a) not in seen}
            nxt = []
            for (g, a), f in futs.items():
                n = f.result(); seen[(g, a)] = (requested[(g, a)], n)
                for cg, ca, cv in n.constraints:
                    constraints[(cg, ca)] = vcmp_max(constraints.get((cg, ca), cv), cv)
                for dg, da, dv, _ in n.deps:
                    cur = requested.get((dg, da))
                    requested[(dg, da)] = dv if cur is None else vcmp_max(cur, dv)
                    if (dg, da) not in seen: nxt.append((dg, da))
            frontier = list(dict.fromkeys(nxt))
        changed = False
        for k, cv in constraints.items():
            if k in seen and vcmp_max(requested[k], cv) != requested[k]:
                requested[k] = cv; changed = True
        for k, (v, _) in seen.items():
            if requested[k] != v: changed = True
        if not changed:
            return seen

# ---------------------------------------------------------------- unpacking
SKIP = re.compile(r"(^|/)module-info\.class$|^META-INF/[^/]+\.(SF|RSA|DSA|EC)$|^META-INF/MANIFEST\.MF$|^META-INF/INDEX\.LIST$")
def unpack_jar(zf_bytes_or_path, dest, services, written):
    with zipfile.ZipFile(zf_bytes_or_path) as z:
        for info in z.infolist():
            name = info.filename
            if info.is_dir() or SKIP.search(name): continue
            if name.startswith("META-INF/services/"):
                services.setdefault(name, []).append(z.read(name).decode("utf-8", "replace"))
                continue
            if name in written: continue
            written.add(name)
            out = os.path.join(dest, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f: f.write(z.read(info))

def unpack_all(files, dest, aar_dir):
    import io
    services, written, aars = {}, set(), []
    for coord, path in files:
        if path.endswith(".aar"):
            d = os.path.join(aar_dir, coord.replace(":", "_"))
            shutil.rmtree(d, ignore_errors=True)
            with zipfile.ZipFile(path) as z:
                for name in z.namelist():
                    if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                        unpack_jar(io.BytesIO(z.read(name)), dest, services, written)
                    elif name.startswith("res/") or name in ("AndroidManifest.xml", "R.txt") or name.startswith("assets/"):
                        if name.endswith("/"): continue
                        out = os.path.join(d, name); os.makedirs(os.path.dirname(out), exist_ok=True)
                        with open(out, "wb") as f: f.write(z.read(name))
            aars.append(d)
        else:
            unpack_jar(path, dest, services, written)
    for name, parts in services.items():
        out = os.path.join(dest, name); os.makedirs(os.path.dirname(out), exist_ok=True)
        lines = []
        for p in parts:
            for l in p.splitlines():
                if l.strip() and l not in lines: lines.append(l)
        with open(out, "w") as f: f.write("\n".join(lines) + "\n")
    return aars

# ---------------------------------------------------------------- resources
def manifest_package(path):
    m = re.search(r'\bpackage\s*=\s*"([^"]+)"', open(path, encoding="utf-8", errors="replace").read())
    return m.group(1) if m else None

def parse_rtxt(path):
    """returns list of (jtype, rtype, name, value)"""
    out = []
    for line in open(path, encoding="utf-8"):
        m = re.match(r"(int\[\]|int) (\w+) (\w+) (.*)$", line.strip())
        if m: out.append(m.groups())
    return out

def write_r(pkg, entries, src_root):
    by = {}
    for jt, rt, name, val in entries: by.setdefault(rt, {})[name] = (jt, val)
    lines = [f"package {pkg};", "public final class R {"]
    for rt in sorted(by):
        lines.append(f"  public static final class {rt} {{")
        for name, (jt, val) in sorted(by[rt].items()):
            if jt == "int[]": lines.append(f"    public static final int[] {name} = {val};")
            else: lines.append(f"    public static final int {name} = {val};")
        lines.append("  }")
    lines.append("}")
    d = os.path.join(src_root, *pkg.split(".")); os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "R.java"), "w") as f: f.write("\n".join(lines) + "\n")

def framework_symbols(aapt, framework):
    r = subprocess.run([aapt, "dump", "resources", framework], capture_output=True, text=True, check=True)
    return set(re.findall(r"resource 0x01\w+ android:(\w+/[\w.]+)", r.stdout))

def sanitize_aar_res(res, fw, max_api):
    """Make aapt2-era AAR resources acceptable to aapt (v1) + an older framework-res.apk."""
    for q in os.listdir(res):
        m = re.search(r"-v(\d+)$", q)
        if m and int(m.group(1)) > max_api:          # e.g. values-v31: needs newer @android: resources
            shutil.rmtree(os.path.join(res, q)); continue
        if not q.startswith("values"): continue
        for f in os.listdir(os.path.join(res, q)):
            path = os.path.join(res, q, f); x = open(path, encoding="utf-8").read(); y = x
            y = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', y)   # aapt2-only syntax
            y = re.sub(r'<attr\s+name="android:(\w+)"\s*/>', lambda m: m.group(0) if "attr/" + m.group(1) in fw else "", y)
            y = re.sub(r'<item\s+name="android:(\w+)"\s*>[^<]*</item>', lambda m: m.group(0) if "attr/" + m.group(1) in fw else "", y)
            if y != x: open(path, "w", encoding="utf-8").write(y)

def link_resources(args, aar_dirs, out):
    gen = os.path.join(out, "r-src"); shutil.rmtree(gen, ignore_errors=True); os.makedirs(gen)
    fw = framework_symbols(args.aapt, args.framework)
    for d in aar_dirs:
        if os.path.isdir(os.path.join(d, "res")): sanitize_aar_res(os.path.join(d, "res"), fw, args.framework_api)
    app_pkg = manifest_package(args.manifest)
    # aapt gets sanitized copies of the app's manifest and res (attributes newer than the framework
    # dropped); Robolectric still reads the original manifest.
    app_res = os.path.join(out, "app-res"); shutil.rmtree(app_res, ignore_errors=True)
    if os.path.isdir(args.res):
        shutil.copytree(args.res, app_res); sanitize_aar_res(app_res, fw, args.framework_api)
    os.makedirs(os.path.join(out, "aapt-manifest"), exist_ok=True)
    manifest = os.path.join(out, "aapt-manifest", "AndroidManifest.xml")  # aapt insists on this file name
    with open(manifest, "w", encoding="utf-8") as f:
        f.write(re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if "attr/" + m.group(1) in fw else "",
                       open(args.manifest, encoding="utf-8").read()))
    cmd = [args.aapt, "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M", manifest,
           "-I", args.framework, "-F", os.path.join(out, "resources.ap_"), "-J", os.path.join(out, "aapt-r"),
           "--output-text-symbols", out]
    os.makedirs(os.path.join(out, "aapt-r"), exist_ok=True)
    if os.path.isdir(app_res): cmd += ["-S", app_res]
    libs = []
    for d in aar_dirs:
        if os.path.isdir(os.path.join(d, "res")): cmd += ["-S", os.path.join(d, "res")]
        if os.path.exists(os.path.join(d, "R.txt")) and os.path.getsize(os.path.join(d, "R.txt")) > 0:
            libs.append((manifest_package(os.path.join(d, "AndroidManifest.xml")), os.path.join(d, "R.txt")))
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr); raise SystemExit("aapt failed: " + " ".join(cmd[:12]) + " ...")
    full = parse_rtxt(os.path.join(out, "R.txt"))
    ids = {(rt, name): (jt, val) for jt, rt, name, val in full}
    # The app's own R (with its pinned ids, res/values/public.xml) is committed in src/main/java.
    per_pkg = {}
    for pkg, rtxt in libs:
        if not pkg or pkg == app_pkg: continue
        for jt, rt, name, _ in parse_rtxt(rtxt):
            if (rt, name) in ids: per_pkg.setdefault(pkg, {})[(rt, name)] = ids[(rt, name)]
    for pkg, ents in per_pkg.items():
        write_r(pkg, [(jt, rt, name, val) for (rt, name), (jt, val) in ents.items()], gen)
    srcs = [os.path.join(dp, f) for dp, _, fs in os.walk(gen) for f in fs]
    subprocess.run([args.javac, "-nowarn", "-encoding", "UTF-8", "--release", "11", "-d", args.classes] + srcs, check=True)
    return app_pkg, len(per_pkg)

# ---------------------------------------------------------------- main
def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--deps", required=True); ap.add_argument("--local-repo", required=True)
    ap.add_argument("--target", required=True); ap.add_argument("--manifest", required=True)
    ap.add_argument("--res", required=True)
    ap.add_argument("--repo-url", required=True)
    ap.add_argument("--aapt", default="aapt")
    ap.add_argument("--javac", default="javac")
    ap.add_argument("--framework", default="/usr/share/android-framework-res/framework-res.apk")
    ap.add_argument("--framework-api", type=int, default=29)  # API level of Debian's framework-res.apk
    args = ap.parse_args()
    global REPO_URL
    REPO_URL = args.repo_url.rstrip("/")
    args.classes = os.path.join(args.target, "classes")
    out = os.path.join(args.target, "android"); os.makedirs(out, exist_ok=True)
    roots = {"main": [], "test": []}
    for line in open(args.deps):
        line = line.split("#")[0].strip()
        if not line: continue
        scope, coord = line.split()
        g, a, v = coord.split(":")
        roots[scope].append((g, a, v))
    stamp_src = open(args.deps).read() + open(__file__).read() + open(args.manifest).read()
    for dp, _, fs in os.walk(args.res):
        for f in sorted(fs): stamp_src += f + open(os.path.join(dp, f), errors="replace").read()
    stamp = hashlib.sha256(stamp_src.encode()).hexdigest()
    stamp_file = os.path.join(args.classes, "META-INF", "android-deps.stamp")
    if os.path.exists(stamp_file) and open(stamp_file).read() == stamp:
        print("[android-deps] up to date"); return
    repo = Repo(args.local_repo)
    with cf.ThreadPoolExecutor(8) as pool:
        main_g = resolve(repo, roots["main"], pool)
        all_g = resolve(repo, roots["main"] + roots["test"], pool)
        def files_of(keys):
            jobs = []
            for k in keys:
                v, n = all_g[k]
                for f in n.files: jobs.append((f"{k[0]}:{k[1]}:{v}", pool.submit(repo.get, k[0], k[1], v, f)))
            return [(c, j.result()) for c, j in jobs]
        main_files = files_of([k for k in all_g if k in main_g])
        test_files = files_of([k for k in all_g if k not in main_g])
    with open(os.path.join(out, "resolved.txt"), "w") as f:
        for c, p in main_files: f.write(f"main {c} {os.path.basename(p)}\n")
        for c, p in test_files: f.write(f"test {c} {os.path.basename(p)}\n")
    aar_dir = os.path.join(out, "aar"); shutil.rmtree(aar_dir, ignore_errors=True)
    # Everything goes to target/classes: surefire scans target/test-classes for tests, and third-party
    # classes there (junit.framework.TestSuite, kotlinx.coroutines.test.Test*...) would be run as tests.
    aars = unpack_all(main_files + test_files, args.classes, aar_dir)
    app_pkg, nlib = link_resources(args, aars, out)
    cfg = os.path.join(args.classes, "com", "android", "tools"); os.makedirs(cfg, exist_ok=True)  # on the test class path
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={os.path.abspath(args.manifest)}\n")
        f.write(f"android_resource_apk={os.path.abspath(os.path.join(out, 'resources.ap_'))}\n")
        f.write(f"android_custom_package={app_pkg}\n")
    os.makedirs(os.path.dirname(stamp_file), exist_ok=True); open(stamp_file, "w").write(stamp)
    print(f"[android-deps] {len(main_files)} main + {len(test_files)} test artifacts, {len(aars)} aars, R for {app_pkg} + {nlib} libs")

if __name__ == "__main__":
    main()
