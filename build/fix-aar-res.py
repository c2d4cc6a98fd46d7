#!/usr/bin/env python3
"""Rewrites an unpacked library's res/ copy into what Debian's aapt (v1) reads: top-level <id>
tags, format= on android: attrs in styleables, forward @id/ references in layouts, <macro> values
(inlined where used), and what is newer than Debian's framework-res (API 29)."""
import os, re, shutil, sys

res = sys.argv[1]
for d in os.listdir(res):  # qualifiers past API 29 name framework resources aapt cannot see
    if re.search(r'-v(3\d|[4-9]\d)$', d):
        shutil.rmtree(os.path.join(res, d))
files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
macros = {}
for path in files:
    if '/values' in path:
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding='utf-8').read()):
            macros[m.group(1)] = m.group(2).strip()

def expand(v, depth=0):
    return re.sub(r'@macro/([\w.]+)', lambda m: expand(macros[m.group(1)], depth + 1) if depth < 10 else m.group(0), v)


for path in files:
    text = open(path, encoding='utf-8').read()
    new = expand(text)
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', new)
    new = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', new)
    new = re.sub(r'(<attr\s+)format="[^"]*"\s+(name="android:[^"]*")', r'\1\2', new)
    new = re.sub(r'(<attr\s+name="android:[^"]*")\s+format="[^"]*"', r'\1', new)
    new = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
    if '/layout' in path:
        new = new.replace('"@id/', '"@+id/')
    new = re.sub(r'\s*<attr name="android:(lStar)"\s*/>', '', new)
    new = re.sub(r'\s*android:lStar="[^"]*"', '', new)
    new = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', new)
    if new != text:
        open(path, 'w', encoding='utf-8').write(new)
