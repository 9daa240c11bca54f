#!/usr/bin/env python3
"""Builds src/main/assets/material/materials.zip, the built-in material that MaterialManager
unzips into the app's data folder: head templates (material/head/*.png), the stickers that
ProgressActivity prepares (material/sticker/dt01_00..06.EFC) and the themes theme1..7
(sticker_a.plist, normal.png, selected.png and their .EFC stickers). The art is plain
placeholders. A .EFC is a PNG strip of square frames; its fully transparent pixels are the
head's place in each frame. Run from the project root: python3 tools/make_materials.py"""
import io, struct, zipfile, zlib

FRAME, FRAMES = 96, 4
STAMP = (1980, 1, 1, 0, 0, 0)
COLOURS = [(220, 80, 60), (60, 150, 220), (90, 180, 80), (230, 170, 40),
           (160, 90, 200), (40, 170, 170), (110, 110, 110)]
STICKERS = [7, 4, 4, 4, 4, 4, 4]      # theme1 holds dt01_00..06, the ones prepared first
LOCKS = {2: 1, 3: 2, 4: 4}            # theme -> lock type of its last sticker


def png(width, height, pixel):
    raw = b''.join(b'\0' + b''.join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def shade(colour, k):
    return tuple(max(0, min(255, c + k)) for c in colour)


def sticker(colour, index):
    bg = shade(colour, 20 * (index % 3)) + (255,)
    def pixel(x, y):
        f, fx = divmod(x, FRAME)
        cx, cy = FRAME // 2 + (index - 3) * 3, FRAME // 2 - 4 * (f if f < 3 else 1)
        if (fx - cx) ** 2 + (y - cy) ** 2 < 28 ** 2:
            return (0, 0, 0, 0)                       # the head's place
        if y > FRAME - 14:
            return shade(colour, -60) + (255,)        # a darker band at the bottom
        return bg
    return png(FRAME * FRAMES, FRAME, pixel)


def thumb(colour, selected):
    def pixel(x, y):
        edge = min(x, y, 63 - x, 63 - y) < 6
        return (255, 255, 255, 255) if selected and edge else colour + (255,)
    return png(64, 64, pixel)


def head(colour):
    def pixel(x, y):
        d = ((x - 60) / 44.0) ** 2 + ((y - 60) / 56.0) ** 2
        return colour + (255,) if 0.8 < d < 1.0 else (0, 0, 0, 0)
    return png(120, 120, pixel)


def build(path='src/main/assets/material/materials.zip'):
    out = io.BytesIO()
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as z:
        def put(name, data=b''):                    # folders go in before their files
            info = zipfile.ZipInfo(name, STAMP)
            info.compress_type = zipfile.ZIP_DEFLATED
            info.external_attr = (0o40755 if name.endswith('/') else 0o100644) << 16
            z.writestr(info, data)
        put('material/')
        put('material/head/')
        for i in range(3):
            put('material/head/head_%02d.png' % i, head(COLOURS[i]))
        put('material/sticker/')
        for i in range(STICKERS[0]):
            put('material/sticker/dt01_%02d.EFC' % i, sticker(COLOURS[0], i))
        for t in range(1, 8):
            folder = 'material/sticker/theme%d/' % t
            put(folder)
            items = []
            for i in range(STICKERS[t - 1]):
                name = 'dt%02d_%02d.EFC' % (t, i)
                put(folder + name, sticker(COLOURS[t - 1], i))
                lock = LOCKS.get(t) if i == STICKERS[t - 1] - 1 else None
                items.append('        <sticker name="%s"%s/>' % (name, ' type="%d"' % lock if lock else ''))
            put(folder + 'normal.png', thumb(COLOURS[t - 1], False))
            put(folder + 'selected.png', thumb(COLOURS[t - 1], True))
            plist = ('<?xml version="1.0" encoding="UTF-8"?>\n'
                     '<theme name="主题%d" normal="normal.png" selected="selected.png">\n'
                     '    <stickers>\n%s\n    </stickers>\n</theme>\n' % (t, '\n'.join(items)))
            put(folder + 'sticker_a.plist', plist.encode('utf-8'))
    open(path, 'wb').write(out.getvalue())


if __name__ == '__main__':
    build()
