#!/usr/bin/env python3
"""Developer tool: finds the source files that don't compile yet and writes left-out.txt.
Starts from the files on the list now minus those given on the command line (or an empty list
with --all), compiles, adds each file that fails (with its first error as the why), and repeats
until the build compiles. `--errors PATH...` shows the real errors of some files (see errors()).
Files of stubs/java are listed like those of src/main/java."""
import re, subprocess, sys, os

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, "left-out.txt")
GENS = {os.path.join(ROOT, "target", "gen-src") + "/": "src/main/java/",
        os.path.join(ROOT, "target", "gen-stubs") + "/": "stubs/java/",
        os.path.join(ROOT, "target", "gen-test") + "/": "src/test/java/"}
KT = re.compile(r"^\[ERROR\] file://(/\S+?):(\d+):\d+ (.*)$")
JAVA = re.compile(r"^\[ERROR\] (/\S+?\.java):\[(\d+),\d+\] (.*)$")


def read():
    out = {}
    if os.path.exists(LIST):
        for line in open(LIST):
            s = line.strip()
            if s and not s.startswith("#"):
                parts = s.split(None, 1)
                out[parts[0]] = parts[1].lstrip("- ").strip() if len(parts) > 1 else ""
    return out


def write(entries):
    head = [l for l in open(LIST)] if os.path.exists(LIST) else []
    head = [l for l in head if l.startswith("#")] or [
        "# Source files that don't compile yet: the build leaves them out (build/Prep.java).\n",
        "# One a line: path, then why (the first compiler error). The list only shrinks.\n"]
    with open(LIST, "w") as f:
        f.writelines(head)
        for path in sorted(entries):
            f.write(f"{path}  -- {entries[path]}\n")


def errors(prefixes):
    """--errors PREFIX...: compiles with nothing left out (so no error is a cascade of the list) and
    prints kotlinc's errors in the files under the given paths; left-out.txt is put back."""
    keep = open(LIST).read() if os.path.exists(LIST) else None
    write({})
    try:
        r = subprocess.run(["mvn", "-B", "-o", "-q", "compile"], cwd=ROOT, capture_output=True, text=True)
    finally:
        if keep is not None:
            open(LIST, "w").write(keep)
    seen = set()
    for line in r.stdout.splitlines():
        m = KT.match(line)
        if m and line not in seen:
            seen.add(line)
            gen = [g for g in GENS if m.group(1).startswith(g)]
            rel = GENS[gen[0]] + m.group(1)[len(gen[0]):] if gen else m.group(1)
            if any(rel.startswith(p) for p in prefixes):
                print(f"{rel}:{m.group(2)} {m.group(3)}")


def main():
    if sys.argv[1:2] == ["--errors"]:
        return errors(sys.argv[2:])
    entries = {} if "--all" in sys.argv else read()
    for p in sys.argv[1:]:
        entries.pop(p, None)
    while True:
        write(entries)
        r = subprocess.run(["mvn", "-B", "-o", "-q", "test-compile"], cwd=ROOT, capture_output=True, text=True)
        found = {}
        lines = r.stdout.splitlines()
        for i, line in enumerate(lines):
            m = KT.match(line) or JAVA.match(line)
            if not m:
                continue
            path, msg = m.group(1), m.group(3)
            if i + 1 < len(lines) and lines[i + 1].strip().startswith("symbol:"):
                msg += " (" + " ".join(lines[i + 1].split()) + ")"
            gen = [g for g in GENS if path.startswith(g)]
            if gen:
                rel = GENS[gen[0]] + path[len(gen[0]):]
                found.setdefault(rel, msg.replace("\t", " ")[:160])
            else:
                print("not listable:", line)
        if r.returncode == 0:
            print("compiles; left out:", len(entries))
            return
        if not found:
            print(r.stdout[-4000:])
            sys.exit(1)
        print("adding", len(found), "files")
        entries.update(found)


main()
