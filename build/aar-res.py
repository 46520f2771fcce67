"""Copies an AAR's res folder so that Debian's aapt (aapt 1) reads it: <id name=.../> becomes
<item type="id" name=.../>, an attr named twice in one declare-styleable is kept once, a framework
attr is not given a format again, and @id/ in a layout may declare the id (@+id/)."""
import os, re, shutil, sys

src, dst = sys.argv[1], sys.argv[2]
shutil.rmtree(dst, ignore_errors=True)
shutil.copytree(src, dst)
for dirpath, _, files in os.walk(dst):
    if not os.path.basename(dirpath).startswith("values"):
        for f in files:
            path = os.path.join(dirpath, f)
            if f.endswith(".xml"):
                text = open(path, encoding="utf-8").read()
                open(path, "w", encoding="utf-8").write(text.replace('"@id/', '"@+id/'))
        continue
    for f in files:
        path = os.path.join(dirpath, f)
        text = open(path, encoding="utf-8").read()
        text = re.sub(r"<id name=", '<item type="id" name=', text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)

        def dedupe(m):
            seen, out = set(), []
            for line in m.group(0).split("\n"):
                a = re.search(r'<attr name="([^"]+)"\s*/>', line)
                if a and a.group(1) in seen:
                    continue
                if a:
                    seen.add(a.group(1))
                out.append(line)
            return "\n".join(out)

        text = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)
        open(path, "w", encoding="utf-8").write(text)
