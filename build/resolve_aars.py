#!/usr/bin/env python3
"""Helper for pom.xml upkeep: walks the AndroidX/Google POMs (which often name AARs as jars) from the
registry, picks one served version per artifact (the highest asked for, or the next served one) and prints
the flat dependency list, each with its real type and no transitive resolution left to Maven."""
import re, sys, urllib.request, xml.etree.ElementTree as ET, functools
REPO = "https://repo.maven.apache.org/maven2"
NS = "{http://maven.apache.org/POM/4.0.0}"
SKIP_GROUPS = ("org.jetbrains.kotlin", "org.jetbrains.kotlinx", "junit", "org.hamcrest")

@functools.lru_cache(None)
def fetch(url):
    try:
        with urllib.request.urlopen(url, timeout=30) as r: return r.read()
    except Exception: return None

def vkey(v):
    return [int(x) if x.isdigit() else -1 for x in re.split(r"[.\-]", v)]

@functools.lru_cache(None)
def versions(g, a):
    data = fetch(f"{REPO}/{g.replace('.', '/')}/{a}/maven-metadata.xml")
    if not data: return []
    return [v.text for v in ET.fromstring(data).iter("version")]

def served(g, a, v):
    vs = versions(g, a)
    if v in vs: return v
    up = sorted([x for x in vs if vkey(x) >= vkey(v) and not re.search(r"alpha|beta|rc", x)], key=vkey)
    return up[0] if up else (sorted(vs, key=vkey)[-1] if vs else None)

@functools.lru_cache(None)
def pom(g, a, v):
    data = fetch(f"{REPO}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom")
    return ET.fromstring(data) if data else None

@functools.lru_cache(None)
def kind(g, a, v):
    p = pom(g, a, v)
    pk = p.find(NS + "packaging") if p is not None else None
    if pk is not None and pk.text in ("aar", "jar", "pom", "bundle"): return "jar" if pk.text == "bundle" else pk.text
    return "aar" if fetch(f"{REPO}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.aar") else "jar"

def props(p):
    out = {}
    pr = p.find(NS + "properties")
    if pr is not None:
        for c in pr: out[c.tag.replace(NS, "")] = c.text or ""
    return out

def deps(g, a, v):
    p = pom(g, a, v)
    if p is None: return []
    pp = props(p); pp["project.version"] = v
    res = []
    d = p.find(NS + "dependencies")
    for dep in (d if d is not None else []):
        get = lambda t: (dep.find(NS + t).text if dep.find(NS + t) is not None else None)
        scope = get("scope") or "compile"
        if scope not in ("compile", "runtime") or get("optional") == "true": continue
        ver = get("version") or ""
        ver = re.sub(r"\$\{([^}]+)\}", lambda m: pp.get(m.group(1), ""), ver).strip("[]() ")
        ver = ver.split(",")[0]
        if not ver: continue
        res.append((get("groupId"), get("artifactId"), ver))
    return res

def main(roots, pins):
    chosen = {}
    queue = list(roots)
    while queue:
        g, a, v = queue.pop()
        if g.startswith(SKIP_GROUPS): continue
        if (g, a) in pins: v = pins[(g, a)]
        v = served(g, a, v)
        if v is None: print(f"<!-- not served: {g}:{a} -->", file=sys.stderr); continue
        if (g, a) in chosen and vkey(chosen[(g, a)]) >= vkey(v): continue
        chosen[(g, a)] = v
        queue.extend(deps(g, a, v))
    for (g, a), v in sorted(chosen.items()):
        t = kind(g, a, v)
        if t == "pom": continue
        tt = "<type>aar</type>" if t == "aar" else ""
        print(f"        <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{tt}"
              f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")

if __name__ == "__main__":
    roots, pins = [], {}
    for arg in sys.argv[1:]:
        pin = arg.startswith("=")
        g, a, v = arg.lstrip("=").split(":")
        (pins.__setitem__((g, a), v) if pin else roots.append((g, a, v)))
    main(roots, pins)
