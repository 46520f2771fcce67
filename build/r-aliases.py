"""Adds the nested id names the code uses (R.ViewIds, R.id_2, R.HomeCardIds) to each generated R.java of
the app's packages: each is the class R.id under another name."""
import os, re, sys

ALIASES = ("ViewIds", "id_2", "HomeCardIds")
root = sys.argv[1]
apps = set(open(os.path.join(os.path.dirname(__file__), "r-packages.txt")).read().split())
for dirpath, _, files in os.walk(root):
    if "R.java" not in files:
        continue
    path = os.path.join(dirpath, "R.java")
    text = open(path).read()
    pkg = re.search(r"^package ([\w.]+);", text, re.M).group(1)
    m = re.search(r"    public static final class id \{.*?\n    \}\n", text, re.S)
    if pkg not in apps or not m:
        continue
    extra = "".join(m.group(0).replace("class id {", "class %s {" % a) for a in ALIASES)
    text = text[:m.end()] + extra + text[m.end():]
    open(path, "w").write(text)
