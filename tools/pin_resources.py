#!/usr/bin/env python3
"""Pins every resource that res/ defines to the number R.java gives it.

Usage: pin_resources.py R.java RES_DIR. Writes RES_DIR/values/public.xml (aapt 1 honours it) and
RES_DIR/values/ids.xml (a public id must also be declared in a values file).
"""
import os
import re
import sys

r_java, res = sys.argv[1], sys.argv[2]
numbers = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        numbers[(kind, m.group(1))] = m.group(2)

defined, used_ids, declared_ids, original = set(), set(), set(), {}
for folder in sorted(os.listdir(res)):
    kind = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(res, folder))):
        with open(os.path.join(res, folder, name), encoding='utf-8', errors='replace') as f:
            text = f.read()
        if kind != 'values':
            defined.add((kind, name.split('.')[0]))
            used_ids.update(re.findall(r'@\+id/(\w+)', text))
            continue
        if name in ('public.xml', 'ids.xml'):
            continue
        for tag, attrs in re.findall(r'<([\w-]+)\s([^>]*?)/?>', text):
            m = re.search(r'\bname="([\w.:]+)"', attrs)
            if not m:
                continue
            item = m.group(1).replace('.', '_')
            original[item] = m.group(1)
            if tag == 'item':
                t = re.search(r'\btype="(\w+)"', attrs)
                if t:
                    defined.add((t.group(1), item))
                    if t.group(1) == 'id':
                        declared_ids.add(item)
            elif tag in ('string-array', 'integer-array', 'array'):
                defined.add(('array', item))
            elif tag != 'declare-styleable':
                defined.add((tag, item))

ids = sorted(i for i in used_ids if ('id', i) in numbers and i not in declared_ids)
defined.update(('id', i) for i in ids)
with open(os.path.join(res, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines('    <item type="id" name="%s"/>\n' % i for i in ids)
    f.write('</resources>\n')
with open(os.path.join(res, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (kind, name), number in sorted(numbers.items(), key=lambda e: e[1]):
        if (kind, name) in defined:
            f.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, original.get(name, name), number))
    f.write('</resources>\n')
