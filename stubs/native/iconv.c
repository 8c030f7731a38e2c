/* Stand-in for libiconv.so, which ScanHolder loads for the native zbar library
 * (System.loadLibrary("iconv")). The QR decoding runs in Java (stubs/java/net/sourceforge/zbar),
 * so the library only has to load. */
int JNI_OnLoad(void *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return 0x00010006; /* JNI_VERSION_1_6 */
}
