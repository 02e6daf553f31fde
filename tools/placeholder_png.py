# Writes plain placeholder icons: python3 tools/placeholder_png.py path.png:RRGGBB:circle|square ...
import zlib, struct, sys
def png(path, rgb, shape='circle', size=48):
    r,g,b = int(rgb[0:2],16), int(rgb[2:4],16), int(rgb[4:6],16)
    rows=[]
    c=(size-1)/2
    for y in range(size):
        row=b'\x00'
        for x in range(size):
            inside = (x-c)**2+(y-c)**2 <= (size/2-1)**2 if shape=='circle' else (4<=x<size-4 and 4<=y<size-4)
            row += bytes([r,g,b,255]) if inside else b'\x00\x00\x00\x00'
        rows.append(row)
    raw=b''.join(rows)
    def chunk(t,d): return struct.pack('>I',len(d))+t+d+struct.pack('>I',zlib.crc32(t+d)&0xffffffff)
    data=b'\x89PNG\r\n\x1a\n'+chunk(b'IHDR',struct.pack('>IIBBBBB',size,size,8,6,0,0,0))+chunk(b'IDAT',zlib.compress(raw,9))+chunk(b'IEND',b'')
    open(path,'wb').write(data)
for a in sys.argv[1:]:
    path,rgb,shape=a.split(':')
    png(path,rgb,shape)
