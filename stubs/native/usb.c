/* Stand-in for libusb1.0, which RFIDReader and CException load before the reader's driver.
 * The reader's stand-in (reader.c) needs nothing from it, so it is empty. */
