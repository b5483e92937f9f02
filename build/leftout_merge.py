#!/usr/bin/env python3
"""git merge driver for left-out.txt (see .gitattributes): a line of the common ancestor stays only if
both sides kept it; a line that either side added stays. Run build/leftout.py after the merge."""
import sys

def entries(path):
    out, head = {}, []
    for line in open(path):
        if line.startswith("#"):
            head.append(line)
        elif line.strip():
            out[line.split()[0]] = line
    return out, head

o, _ = entries(sys.argv[1])
a, head = entries(sys.argv[2])
b, _ = entries(sys.argv[3])
keep = {k: v for k, v in a.items() if k not in o or k in b}
keep.update({k: v for k, v in b.items() if k not in o and k not in keep})
with open(sys.argv[2], "w") as f:
    f.writelines(head)
    f.writelines(keep[k] for k in sorted(keep))
