/*
 * Stand-in for libstlport_shared.so, the STL runtime the vendor's video core library needs.
 * VideoCoreLibrary loads it first; the stand-in core needs nothing from it, so it is empty.
 */
