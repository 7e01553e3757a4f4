#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource that src/main/res declares is pinned to its
value in the checked-in R classes (src/main/java/**/R.java), and every pinned id is declared.
Run from the project root after adding or removing resources."""
import glob
import os
import re
import sys
import xml.etree.ElementTree as ET

RES = 'src/main/res'
ANDROID = '{http://schemas.android.com/apk/res/android}'


def read_r():
    values = {}
    for path in glob.glob('src/main/java/**/R.java', recursive=True):
        kind = None
        for line in open(path, encoding='utf-8'):
            m = re.match(r'\s*public static final class (\w+)', line)
            if m:
                kind = m.group(1)
            m = re.match(r'\s*public static final int (\w+) = (0x[0-9a-fA-F]+);', line)
            if m and kind != 'styleable':
                key = (kind, m.group(1))
                if values.setdefault(key, m.group(2).lower()) != m.group(2).lower():
                    sys.exit('R classes disagree on %s/%s' % key)
    return values


def declared():
    found, ids = set(), set()
    for d in sorted(os.listdir(RES)):
        kind = d.split('-')[0]
        for f in sorted(os.listdir(os.path.join(RES, d))):
            path = os.path.join(RES, d, f)
            name = f.split('.')[0]
            if kind != 'values':
                found.add((kind, name))
                if f.endswith('.xml'):
                    ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))
                continue
            if f in ('public.xml', 'ids.xml'):
                if f == 'ids.xml':
                    ids.update(e.get('name') for e in ET.parse(path).getroot() if e.get('type') == 'id')
                continue
            for e in ET.parse(path).getroot():
                tag = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': None}.get(e.tag, e.tag)
                if tag == 'item':
                    tag = e.get('type')
                if e.tag == 'declare-styleable':
                    for a in e.findall('attr'):
                        if not a.get('name').startswith('android:') and (a.get('format') or len(a)):
                            found.add(('attr', a.get('name')))
                    continue
                found.add((tag, e.get('name')))
    for i in ids:
        found.add(('id', i))
    return found, ids


def main():
    r = read_r()
    found, ids = declared()
    key = lambda k: (k[0], k[1].replace('.', '_'))
    missing = sorted(k for k in found if key(k) not in r)
    for kind, name in missing:
        print('not in R (left unpinned): %s/%s' % (kind, name))
    with open(os.path.join(RES, 'values', 'ids.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for i in sorted(ids):
            out.write('    <item type="id" name="%s" />\n' % i)
        out.write('</resources>\n')
    with open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind, name in sorted(k for k in found if key(k) in r):
            out.write('    <public type="%s" name="%s" id="%s" />\n' % (kind, name, r[key((kind, name))]))
        out.write('</resources>\n')


main()
