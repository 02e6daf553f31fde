#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the hand-written R classes.

Every resource that src/main/res defines is pinned to the id that R.java gives it, so the
compiled resource table matches the R classes the code compiles against. Every R.id name is
declared in ids.xml (aapt v1 does not count @+id in layouts as a definition for public.xml).
Run it from the project's root after adding a resource: python3 tools/gen_public.py
"""
import glob
import os
import re
import xml.etree.ElementTree as ET

R_FILES = ["src/main/java/com/calrofen/app/R.java", "src/main/java/com/calrofen/common/R.java"]
RES = "src/main/res"


def read_r():
    ids = {}
    for path in R_FILES:
        text = open(path, encoding="utf-8").read()
        for block in re.finditer(r"static final class (\w+) \{(.*?)\n    \}", text, re.S):
            rtype, body = block.group(1), block.group(2)
            if rtype == "styleable":
                arrays = {m.group(1): [int(v) for v in re.findall(r"\d+", m.group(2))]
                          for m in re.finditer(r"int\[\] (\w+) = \{([^}]*)\}", body)}
                for name, index in re.findall(r"int (\w+) = (\d+);", body):
                    for array, values in arrays.items():
                        attr = name[len(array) + 1:]
                        if name.startswith(array + "_") and not attr.startswith("android_") \
                                and int(index) < len(values):
                            ids.setdefault(("attr", attr), values[int(index)])
                continue
            for name, value in re.findall(r"int (\w+) = (\d+);", body):
                ids[(rtype, name)] = int(value)
    return ids


def defined():
    found = set()
    for path in glob.glob(os.path.join(RES, "*", "*")):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        name = os.path.basename(path).split(".")[0]
        if folder != "values":
            found.add((folder, name))
            continue
        if os.path.basename(path) in ("public.xml", "ids.xml"):
            continue
        for el in ET.parse(path).getroot():
            rtype = {"string-array": "array", "integer-array": "array", "declare-styleable": None,
                     "item": el.get("type")}.get(el.tag, el.tag)
            if el.tag == "declare-styleable":
                for attr in el.findall("attr"):
                    if not attr.get("name").startswith("android:"):
                        found.add(("attr", attr.get("name")))
                continue
            found.add((rtype, el.get("name").replace(".", "_")))
    return found


def main():
    ids = read_r()
    names = {}
    for path in glob.glob(os.path.join(RES, "*", "*")) + glob.glob(os.path.join(RES, "values*", "*.xml")):
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            for el in ET.parse(path).getroot().iter():
                if el.get("name"):
                    names[el.get("name").replace(".", "_")] = el.get("name")
    out = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- written by tools/gen_public.py -->", "<resources>"]
    for rtype, name in sorted(defined() | {k for k in ids if k[0] == "id"}):
        if (rtype, name) in ids:
            out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (rtype, names.get(name, name), ids[(rtype, name)]))
    out.append("</resources>\n")
    open(os.path.join(RES, "values", "public.xml"), "w").write("\n".join(out))
    idx = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    idx += ['    <item type="id" name="%s"/>' % n for t, n in sorted(ids) if t == "id"]
    idx.append("</resources>\n")
    open(os.path.join(RES, "values", "ids.xml"), "w").write("\n".join(idx))


if __name__ == "__main__":
    main()
