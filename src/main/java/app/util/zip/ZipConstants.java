package app.util.zip;

/**
 * Field offsets are byte offsets from the first byte of each record's 4-byte signature.
 */
interface ZipConstants {

    // field offsets within a local file header
    int LOC_COMPRESSED_SIZE = 18;

    int LOC_UNCOMPRESSED_SIZE = 22;

    int LOC_NAME_LENGTH = 26;

    int LOC_EXTRA_LENGTH = 28;

    // field offsets within a data descriptor
    int DESC_CRC = 4;

    int DESC_COMPRESSED_SIZE = 8;

    int DESC_UNCOMPRESSED_SIZE = 12;

    // field offsets within a central directory header
    int CEN_VERSION_MADE_BY = 4;

    int CEN_VERSION_NEEDED = 6;

    int CEN_FLAGS = 8;

    int CEN_METHOD = 10;

    int CEN_TIME = 12;

    int CEN_CRC = 16;

    int CEN_COMPRESSED_SIZE = 20;

    int CEN_UNCOMPRESSED_SIZE = 24;

    int CEN_NAME_LENGTH = 28;

    int CEN_EXTRA_LENGTH = 30;

    int CEN_COMMENT_LENGTH = 32;

    int CEN_DISK_START = 34;

    int CEN_INTERNAL_ATTRS = 36;

    int CEN_EXTERNAL_ATTRS = 38;

    int CEN_LOCAL_HEADER_OFFSET = 42;

    // field offsets within the end of central directory record
    int END_DISK_ENTRIES = 8;

    int END_TOTAL_ENTRIES = 10;

    int END_DIR_SIZE = 12;

    int END_DIR_OFFSET = 16;

    int END_COMMENT_LENGTH = 20;

    /**
     * Record signatures are held as long so that a 32-bit field read as an unsigned value can be
     * compared without sign trouble.
     */
    long ZIP_LOCAL_HEADER_SIG = 0x4034b50L;

    long ZIP_DATA_DESCRIPTOR_SIG = 0x8074b50L;

    long ZIP_CENTRAL_DIR_SIG = 0x2014b50L;

    long ZIP_END_OF_CENTRAL_DIR_SIG = 0x6054b50L;

    // fixed header sizes
    int LOC_HEADER_SIZE = 30;

    /**
     * Signature 4 + CRC 4 + compressed size 4 + uncompressed size 4 = 16, which matches the DESC_
     * offsets above.
     */
    int DESC_HEADER_SIZE = 16;

    int CEN_HEADER_SIZE = 46;

    int END_HEADER_SIZE = 22;

    /**
     * These are more local file header offsets, in the same record as LOC_COMPRESSED_SIZE.
     */
    int LOC_VERSION_NEEDED = 4;

    int LOC_FLAGS = 6;

    int LOC_METHOD = 8;

    int LOC_TIME = 10;

    int LOC_CRC = 14;
}
