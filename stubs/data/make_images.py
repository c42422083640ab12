# Writes a tiny solid-colour placeholder image (PNG, or GIF for .gif) under img/ for every
# http://img.stickerhost.example/... URL named in this directory's JSON files. Run: python3 make_images.py
import glob, hashlib, os, re, struct, zlib

def colour(path):
    h = hashlib.md5(path.encode()).digest()
    return bytes(60 + b % 160 for b in h[:3])

def png(w, h, rgb):
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    rows = b"".join(b"\0" + rgb * w for _ in range(h))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))

def gif(w, h, rgb):
    # Uncompressed LZW (min code size 2, 3-bit codes): a clear code before every two pixels keeps the code width fixed.
    codes = []
    for i in range(w * h):
        if i % 2 == 0:
            codes.append(4)
        codes.append(0)
    codes.append(5)
    bits = nbits = 0; out = bytearray()
    for c in codes:
        bits |= c << nbits; nbits += 3
        while nbits >= 8:
            out.append(bits & 255); bits >>= 8; nbits -= 8
    if nbits: out.append(bits)
    blocks = b"".join(bytes([len(out[i:i + 255])]) + out[i:i + 255] for i in range(0, len(out), 255))
    return (b"GIF89a" + struct.pack("<HHBBB", w, h, 0x80, 0, 0) + rgb + b"\xff\xff\xff"
            + b"\x2c" + struct.pack("<HHHHB", 0, 0, w, h, 0) + b"\x02" + blocks + b"\x00\x3b")

here = os.path.dirname(os.path.abspath(__file__))
paths = {"common/submit_sticker.jpg"}
for f in glob.glob(os.path.join(here, "**", "*.json"), recursive=True):
    paths |= set(re.findall(r"http://img\.stickerhost\.example/([^\"?]+)", open(f).read()))
for p in sorted(paths):
    wide = re.search(r"banner|promotion|bg|submit", p)
    w, h = (96, 48) if wide else (32, 32) if p.endswith(".gif") else (48, 48)
    out = os.path.join(here, "img", p)
    os.makedirs(os.path.dirname(out), exist_ok=True)
    open(out, "wb").write(gif(w, h, colour(p)) if p.endswith(".gif") else png(w, h, colour(p)))
print(len(paths), "images")
