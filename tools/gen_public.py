#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the hand-written R classes.

Every resource that src/main/res or a library (after a build, target/aar) defines is pinned to
the id that R.java gives it, so the compiled resource table matches the R classes the code
compiles against. Every R.id name is declared in ids.xml (aapt v1 does not count @+id in layouts
as a definition for public.xml). aapt v1 wants type 1 to be attr or unused, so each type that
R.java pins nothing of gets its type id here through one anchor entry.
Run it from the project's root after a build, when a resource is added:
python3 tools/gen_public.py
"""
import glob
import os
import re
import xml.etree.ElementTree as ET

R_FILES = ["src/main/java/com/calrofen/app/R.java", "src/main/java/com/calrofen/common/R.java"]
RES = "src/main/res"
LIB_RES = "target/aar/main/*/res"  # the libraries' resources, there after a build
# type ids as the R classes number them; anim moved from 1 to 2 and animator from 2 to 0x14
TYPE_IDS = {"anim": 0x02, "array": 0x03, "attr": 0x04, "bool": 0x05, "color": 0x06, "dimen": 0x07,
            "drawable": 0x08, "font": 0x09, "id": 0x0a, "integer": 0x0b, "interpolator": 0x0c,
            "layout": 0x0d, "menu": 0x0e, "mipmap": 0x0f, "plurals": 0x10, "raw": 0x11,
            "string": 0x12, "style": 0x13, "xml": 0x15, "animator": 0x14, "fraction": 0x16}
ANCHOR_ENTRY = 0x0fff


def read_r():
    ids = {}
    for path in R_FILES:
        text = open(path, encoding="utf-8").read()
        for block in re.finditer(r"static final class (\w+) \{(.*?)\n    \}", text, re.S):
            rtype, body = block.group(1), block.group(2)
            if rtype == "styleable":
                arrays = {m.group(1): [int(v) for v in re.findall(r"\d+", m.group(2))]
                          for m in re.finditer(r"int\[\] (\w+) = \{([^}]*)\}", body)}
                for name, index in re.findall(r"int (\w+)\s*=\s*(\d+);", body):
                    for array, values in arrays.items():
                        attr = name[len(array) + 1:]
                        if name.startswith(array + "_") and not attr.startswith("android_") \
                                and int(index) < len(values):
                            ids.setdefault(("attr", attr), values[int(index)])
                continue
            for name, value in re.findall(r"int (\w+)\s*=\s*(\d+);", body):
                ids[(rtype, name)] = int(value)
    return ids


def defined():
    """(type, name as in R) -> name as in the resources, for every defined resource."""
    found = {}
    for path in sorted(glob.glob(os.path.join(RES, "*", "*"))) + sorted(glob.glob(os.path.join(LIB_RES, "*", "*"))):
        folder = os.path.basename(os.path.dirname(path)).split("-")[0]
        if folder != "values":
            name = os.path.basename(path).split(".")[0]
            found.setdefault((folder, name), name)
            continue
        if os.path.basename(path) in ("public.xml", "ids.xml") or not path.endswith(".xml"):
            continue
        for el in ET.parse(path).getroot():
            if el.get("name") is None:
                continue
            if el.tag == "declare-styleable":
                for attr in el.findall("attr"):
                    if not attr.get("name").startswith("android:"):
                        found.setdefault(("attr", attr.get("name")), attr.get("name"))
                continue
            rtype = {"string-array": "array", "integer-array": "array", "item": el.get("type")}.get(el.tag, el.tag)
            if rtype and not el.get("name").startswith("android:"):
                found.setdefault((rtype, el.get("name").replace(".", "_")), el.get("name"))
    return found


def main():
    ids = read_r()
    found = defined()
    out = ['<?xml version="1.0" encoding="utf-8"?>', "<!-- written by tools/gen_public.py -->", "<resources>"]
    pinned_types = set()
    for (rtype, name), value in sorted(ids.items()):
        if (rtype, name) in found or rtype == "id":
            out.append('    <public type="%s" name="%s" id="0x%08x"/>' % (rtype, found.get((rtype, name), name), value))
            pinned_types.add(rtype)
    for rtype in sorted({t for t, _ in found} - pinned_types):
        name = min(n for t, n in found.items() if t[0] == rtype)
        out.append('    <public type="%s" name="%s" id="0x7f%02x%04x"/>' % (rtype, name, TYPE_IDS[rtype], ANCHOR_ENTRY))
    out.append("</resources>\n")
    open(os.path.join(RES, "values", "public.xml"), "w").write("\n".join(out))
    idx = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    idx += ['    <item type="id" name="%s"/>' % n for t, n in sorted(ids) if t == "id"]
    idx.append("</resources>\n")
    open(os.path.join(RES, "values", "ids.xml"), "w").write("\n".join(idx))


if __name__ == "__main__":
    main()
