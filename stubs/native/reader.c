/*
 * Stand-in for the card reader's driver (libreader.art / libreader): the reader is a device that
 * can't be had here. It implements every native method of com.bit.rfid.RFIDReader, CException and
 * Property on a folder of files that stands for the reader and the cards on it:
 *
 *   s50.bin        a Mifare S50 card: its 1024-byte image (UID, SAK, ATQA in block 0; keys and
 *                  access bits in each sector's trailer). Writes, key changes and locks go to it.
 *   idcard.txt     a resident ID card: nine UTF-8 lines (name, sex code, nation code, birth date,
 *                  address, ID number, office, valid from, valid to); idcard.photo, if there, is
 *                  its 1024-byte photo block.
 *   6002 6011 6012 6013 6021   a CPU ID card: its files, as text.
 *   sn, battery    the reader's serial number (text) and raw battery value (decimal).
 *   admin_pass     the admin password (hex text); expiry (yyyyMMdd) the date the reader is valid to;
 *   bind_sim, bind_imei, bind_sfz, bind_card, poweroff   kept by the commands that set them.
 *
 * A file that is not there is a card that is not on the reader (ENSCARD). The folder is the uart
 * device name on a uart link, the USB device's name on a USB link, and $READER_DIR otherwise; a
 * folder that does not exist fails every command with ECOMRD.
 *
 * Control 73 hands over the ID card as IDCReaderSDK's stand-in reads it: text length and photo
 * length, two bytes each, high byte first, then the text block (256 bytes, UTF-16LE, fields padded
 * with spaces), then the photo block (1024 bytes).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define ECOMRD -14
#define ECTYPE -20
#define ENCMD -22
#define EARG -24
#define EAUTH -34
#define ECREAD -35
#define ECWRITE -36
#define EKTYPE -39
#define EFILE -41
#define ENSCARD -47
#define EDECREASE -64
#define ADMINPWDERR -115
#define VERIFYDATEERR -116
#define VERIFYMPNERR -118
#define VERIFYIMEIERR -119

enum card { NONE, S50, ID_SAM, CPU };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static enum card card = NONE;
static int connected = 0;
static int auth_sector = -1, auth_key_b = 0;
static int value_reg = 0, value_reg_set = 0;
static int admin_ok = 0, expect_date = 0, challenge = 0;
static char folder[1024];

static const struct { int code; const char *text; } messages[] = {
    {-10, "device open failure"}, {-11, "close device failed"}, {-12, "send package failure"},
    {-13, "write data failed"}, {-14, "消息收取失败，请检查通信设备或权限"}, {-15, "received data error"},
    {-16, "received data fragment"}, {-17, "no answer in time"}, {-18, "answer broke off"},
    {-20, "invalid card type"}, {-21, "other system error"}, {-22, "no such command"},
    {-23, "command error"}, {-24, "parameter error"}, {-30, "sector search error"},
    {-31, "not a reader command"}, {-32, "invalid frame header"}, {-33, "reset error"},
    {-34, "authentication failed"}, {-35, "card read failed"}, {-36, "card write failed"},
    {-37, "selection error"}, {-38, "antenna open circuit"}, {-39, "unsupported key type"},
    {-40, "out of memory"}, {-41, "no such file"}, {-42, "thread not created"},
    {-43, "configuration sector error"}, {-44, "not enough memory"}, {-45, "configuration read error"},
    {-46, "configuration write error"}, {-47, "no card"}, {-48, "damaged block"},
    {-49, "device closed"}, {-50, "firmware level too low"}, {-51, "wrong working mode"},
    {-52, "access rights error"}, {-53, "field selection out of range"}, {-54, "write ID error"},
    {-55, "write SN error"}, {-56, "operator code error"}, {-57, "key identity error"},
    {-58, "EEPROM read failed"}, {-59, "carrier selection error"}, {-60, "native layer error"},
    {-61, "api version not supported"}, {-62, "anticollision error"}, {-63, "length mismatch"},
    {-64, "value operation failed"}, {-65, "CPU card data error"}, {-66, "rs485 address error"},
    {-67, "get version failed"}, {-68, "CPU card answer error"}, {-69, "CPU card reset error"},
    {-70, "CPU card verify error"}, {-71, "CPU card protocol error"}, {-72, "microphone failed"},
    {-73, "CPU card reset exception"}, {-74, "private key missing"}, {-75, "public key missing"},
    {-76, "private key too long"}, {-77, "public key too long"}, {-78, "unsupported card type"},
    {-79, "no reader"}, {-80, "invalid device"}, {-81, "reader already started"},
    {-82, "volume failed"}, {-83, "buzzer failed"}, {-84, "track reset failed"},
    {-85, "device busy"}, {-86, "no user memory"}, {-87, "no usb device"},
    {-88, "usb access failed"}, {-89, "usb connect failed"}, {-90, "usb interface not claimed"},
    {-91, "no usb endpoint"}, {-92, "usb write failed"}, {-93, "usb read failed"},
    {-99, "unknown error"}, {-111, "CRC error"}, {-112, "timeout"}, {-113, "command type error"},
    {-114, "command length error"}, {-115, "admin password error"}, {-116, "date verify error"},
    {-117, "ID card verify error"}, {-118, "SIM verify error"}, {-119, "IMEI verify error"},
    {-120, "card verify error"}, {-121, "status verify error"}, {-122, "card valid"},
    {-123, "card invalid"}, {-124, "user table full"},
};

/* ---- the folder ---- */

static jstring static_string(JNIEnv *env, jclass cls, const char *name) {
    jfieldID f = (*env)->GetStaticFieldID(env, cls, name, "Ljava/lang/String;");
    return (jstring) (*env)->GetStaticObjectField(env, cls, f);
}

/* Finds the folder for this reader's link; 0 when it exists. */
static int find_folder(JNIEnv *env, jobject reader) {
    jclass cls = (*env)->GetObjectClass(env, reader);
    jstring type = (jstring) (*env)->GetObjectField(env, reader,
            (*env)->GetFieldID(env, cls, "comType", "Ljava/lang/String;"));
    const char *t = type ? (*env)->GetStringUTFChars(env, type, NULL) : "";
    jstring path = NULL;
    if (strcmp(t, "uart") == 0) {
        path = static_string(env, cls, "uartDeviceName");
    } else if (strcmp(t, "usb") == 0 || strcmp(t, "ch9326") == 0 || strcmp(t, "pdiusbd12") == 0) {
        path = static_string(env, cls, "usbpath");
    }
    if (type) (*env)->ReleaseStringUTFChars(env, type, t);
    folder[0] = 0;
    if (path) {
        const char *p = (*env)->GetStringUTFChars(env, path, NULL);
        snprintf(folder, sizeof folder, "%s", p);
        (*env)->ReleaseStringUTFChars(env, path, p);
    } else if (getenv("READER_DIR")) {
        snprintf(folder, sizeof folder, "%s", getenv("READER_DIR"));
    }
    struct stat st;
    return folder[0] && stat(folder, &st) == 0 && S_ISDIR(st.st_mode) ? 0 : ECOMRD;
}

static void file_path(char *out, size_t size, const char *name) {
    snprintf(out, size, "%s/%s", folder, name);
}

static int exists(const char *name) {
    char p[1100];
    file_path(p, sizeof p, name);
    return access(p, F_OK) == 0;
}

/* Reads a whole file, at most max bytes; -1 when it is not there. */
static int read_file(const char *name, unsigned char *out, int max) {
    char p[1100];
    file_path(p, sizeof p, name);
    FILE *f = fopen(p, "rb");
    if (!f) return -1;
    int n = (int) fread(out, 1, max, f);
    fclose(f);
    return n;
}

static int write_file(const char *name, const void *data, int len) {
    char p[1100];
    file_path(p, sizeof p, name);
    FILE *f = fopen(p, "wb");
    if (!f) return ECWRITE;
    fwrite(data, 1, len, f);
    fclose(f);
    return 0;
}

/* A text file without its trailing white space; -1 when it is not there. */
static int read_text(const char *name, char *out, int max) {
    int n = read_file(name, (unsigned char *) out, max - 1);
    if (n < 0) return -1;
    while (n > 0 && (out[n - 1] == '\n' || out[n - 1] == '\r' || out[n - 1] == ' ')) n--;
    out[n] = 0;
    return n;
}

static void remove_file(const char *name) {
    char p[1100];
    file_path(p, sizeof p, name);
    unlink(p);
}

/* ---- answers through the Java object's buffer field ---- */

static void set_buffer(JNIEnv *env, jobject obj, const void *data, int len) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jbyteArray arr = (*env)->NewByteArray(env, len);
    if (len > 0) (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
    (*env)->SetObjectField(env, obj, (*env)->GetFieldID(env, cls, "buffer", "[B"), arr);
}

static void set_error(JNIEnv *env, jobject obj, int code) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "error", "I"), code);
}

static int copy_in(JNIEnv *env, jbyteArray arr, unsigned char *out, int max) {
    if (!arr) return 0;
    int n = (*env)->GetArrayLength(env, arr);
    if (n > max) n = max;
    (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *) out);
    return n;
}

static void copy_out(JNIEnv *env, jbyteArray arr, const unsigned char *data, int len) {
    int n = (*env)->GetArrayLength(env, arr);
    (*env)->SetByteArrayRegion(env, arr, 0, n < len ? n : len, (const jbyte *) data);
}

static int hex_to_bytes(const char *hex, unsigned char *out, int max) {
    int n = 0;
    while (hex[0] && hex[1] && n < max) {
        unsigned int b;
        if (sscanf(hex, "%2x", &b) != 1) break;
        out[n++] = (unsigned char) b;
        hex += 2;
    }
    return n;
}

static void bytes_to_hex(const unsigned char *in, int len, char *out) {
    for (int i = 0; i < len; i++) sprintf(out + 2 * i, "%02X", in[i]);
    out[2 * len] = 0;
}

static void random_bytes(unsigned char *out, int len) {
    FILE *f = fopen("/dev/urandom", "rb");
    if (!f || fread(out, 1, len, f) != (size_t) len) {
        for (int i = 0; i < len; i++) out[i] = (unsigned char) rand();
    }
    if (f) fclose(f);
}

/* ---- the Mifare S50 card ---- */

static int image_read(unsigned char *img) {
    return read_file("s50.bin", img, 1024) == 1024 ? 0 : ENSCARD;
}

static int image_write(const unsigned char *img) {
    return write_file("s50.bin", img, 1024);
}

/* The access condition C1C2C3 of a block, from its sector trailer's bytes 7 and 8. */
static int condition(const unsigned char *img, int blk) {
    const unsigned char *t = img + (blk / 4 * 4 + 3) * 16;
    int b = blk % 4;
    return (((t[7] >> (4 + b)) & 1) << 2) | (((t[8] >> b) & 1) << 1) | ((t[8] >> (4 + b)) & 1);
}

static void set_condition(unsigned char *img, int blk, int cond) {
    unsigned char *t = img + (blk / 4 * 4 + 3) * 16;
    int b = blk % 4;
    int c1 = (cond >> 2) & 1, c2 = (cond >> 1) & 1, c3 = cond & 1;
    t[7] = (unsigned char) ((t[7] & ~(1 << (4 + b))) | (c1 << (4 + b)));
    t[8] = (unsigned char) ((t[8] & ~(1 << b) & ~(1 << (4 + b))) | (c2 << b) | (c3 << (4 + b)));
    /* byte 6 and the low half of byte 7 carry the inverted bits */
    t[6] = (unsigned char) ((~(t[8] & 0x0f) << 4 & 0xf0) | (~(t[7] >> 4) & 0x0f));
    t[7] = (unsigned char) ((t[7] & 0xf0) | (~(t[8] >> 4) & 0x0f));
}

static int can_read(int cond) { return cond != 7 && ((cond != 3 && cond != 5) || auth_key_b); }
static int can_write(int cond) { return cond == 0 || ((cond == 4 || cond == 6 || cond == 3) && auth_key_b); }
static int can_increment(int cond) { return cond == 0 || (cond == 6 && auth_key_b); }
static int can_decrement(int cond) { return cond == 0 || cond == 6 || cond == 1; }

/* Loads the image for an operation on a block of the sector last authenticated. */
static int s50_block(int blk, unsigned char *img) {
    if (card != S50) return card == NONE ? ENSCARD : ECTYPE;
    if (blk < 0 || blk >= 64) return EARG;
    int r = image_read(img);
    if (r) return r;
    return auth_sector == blk / 4 ? 0 : EAUTH;
}

static int value_of(const unsigned char *b, int *value) {
    int v, inv, v2;
    memcpy(&v, b, 4);
    memcpy(&inv, b + 4, 4);
    memcpy(&v2, b + 8, 4);
    if (v != v2 || v != ~inv || b[12] != b[14] || (b[12] ^ b[13]) != 0xff) return ECREAD;
    *value = v;
    return 0;
}

static void set_value(unsigned char *b, int value, int blk) {
    int inv = ~value;
    memcpy(b, &value, 4);
    memcpy(b + 4, &inv, 4);
    memcpy(b + 8, &value, 4);
    b[12] = b[14] = (unsigned char) blk;
    b[13] = b[15] = (unsigned char) ~blk;
}

/* ---- the CPU ID card's APDUs, as hex text ---- */

static int apdu(const char *cmd, char *answer) {
    if (card != CPU) return card == NONE ? ENSCARD : ECTYPE;
    unsigned char in[300], out[32];
    int n = hex_to_bytes(cmd, in, sizeof in);
    if (n < 4) {
        strcpy(answer, "6700");
    } else if (in[1] == 0x84) { /* GET CHALLENGE */
        int len = n > 4 && in[4] && in[4] <= 16 ? in[4] : 8;
        random_bytes(out, len);
        bytes_to_hex(out, len, answer);
        strcat(answer, "9000");
        challenge = 1;
    } else if (in[1] == 0x88) { /* INTERNAL AUTHENTICATE: a cryptogram of the data */
        for (int i = 0; i < 10; i++) out[i] = (unsigned char) ~in[(5 + i) < n ? 5 + i : n - 1];
        bytes_to_hex(out, 10, answer);
        strcat(answer, "9000");
    } else if (in[1] == 0x82) { /* EXTERNAL AUTHENTICATE, after a challenge */
        strcpy(answer, challenge ? "9000" : "6985");
        challenge = 0;
    } else if (in[1] == 0xA4) {
        strcpy(answer, "9000");
    } else {
        strcpy(answer, "6D00");
    }
    return 0;
}

/* ---- reader-level commands (transceive with 0x0F as second byte) ---- */

static int bcd_date(const unsigned char *d) {
    int v = 0;
    for (int i = 0; i < 4; i++) v = v * 100 + (d[i] >> 4) * 10 + (d[i] & 0x0f);
    return v;
}

static int today(void) {
    time_t now = time(NULL);
    struct tm tm;
    localtime_r(&now, &tm);
    return (tm.tm_year + 1900) * 10000 + (tm.tm_mon + 1) * 100 + tm.tm_mday;
}

static unsigned char cert_status(void) {
    return (unsigned char) ((exists("expiry") ? 0x80 : 0) | (exists("bind_sim") ? 0x20 : 0)
            | (exists("bind_imei") ? 0x10 : 0));
}

/* The hex of bytes as a binding is kept. */
static void keep(const char *name, const unsigned char *data, int len) {
    char hex[600];
    bytes_to_hex(data, len, hex);
    write_file(name, hex, (int) strlen(hex));
}

static int matches(const char *name, const unsigned char *data, int len) {
    char hex[600], kept[600];
    bytes_to_hex(data, len, hex);
    return read_text(name, kept, sizeof kept) >= 0 && strcasecmp(hex, kept) == 0;
}

static const char *binding(int kind) {
    switch (kind) {
        case 2: return "bind_sfz";
        case 3: return "bind_sim";
        case 4: return "bind_imei";
        case 5: return "bind_card";
        default: return NULL;
    }
}

static int transceive(const unsigned char *in, int n, unsigned char *out, int *out_len) {
    *out_len = 0;
    char text[600];
    if (expect_date && n == 4) { /* the date step of a certificate check */
        expect_date = 0;
        int expiry = read_text("expiry", text, sizeof text) > 0 ? atoi(text) : 0;
        int date = bcd_date(in) > today() ? bcd_date(in) : today();
        if (date > expiry) return VERIFYDATEERR;
        out[(*out_len)++] = cert_status();
        return 0;
    }
    if (n < 2 || in[1] != 0x0f) {
        if (card == S50 && n >= 2 && in[0] == 0x30) { /* READ: the block, as the card sends it */
            unsigned char img[1024];
            int r = s50_block(in[1], img);
            if (r) return r;
            if (!can_read(condition(img, in[1]))) return ECREAD;
            memcpy(out, img + in[1] * 16, 16);
            *out_len = 16;
            return 0;
        }
        return ENCMD;
    }
    const unsigned char *data = in + 2;
    int len = n - 2;
    switch (in[0]) {
        case 0x02: /* echo */
            memcpy(out, data, len);
            *out_len = len;
            return 0;
        case 0x05: /* power-off time, in fifths of a second */
            if (len != 3 || data[0] != 0x03) return EARG;
            snprintf(text, sizeof text, "%d", data[1] << 8 | data[2]);
            return write_file("poweroff", text, (int) strlen(text));
        case 0x09: /* the reader's random for the auth server */
            random_bytes(out, 8);
            *out_len = 8;
            return 0;
        case 0x10: /* battery */
            if (read_text("battery", text, sizeof text) <= 0) return EFILE;
            out[(*out_len)++] = (unsigned char) atoi(text);
            return 0;
        case 0x12: /* verify the admin password */
            admin_ok = len > 0 && matches("admin_pass", data, len);
            return admin_ok ? 0 : ADMINPWDERR;
        case 0x14: /* change it */
            if (!admin_ok || len == 0) return ADMINPWDERR;
            keep("admin_pass", data, len);
            return 0;
        case 0x15: /* certificate status: bit 7 date, bit 5 SIM, bit 4 IMEI to verify */
            out[(*out_len)++] = cert_status();
            expect_date = (out[0] & 0x80) != 0;
            return 0;
        case 0x17: { /* 00 admin info; 02 verify SIM; 03 verify IMEI */
            if (len < 1) return EARG;
            if (data[0] == 0x00) {
                out[(*out_len)++] = cert_status();
                int k = read_text("bind_sim", text, sizeof text);
                *out_len += k > 0 ? hex_to_bytes(text, out + *out_len, 6) : 0;
                k = read_text("bind_imei", text, sizeof text);
                *out_len += k > 0 ? hex_to_bytes(text, out + *out_len, 8) : 0;
                return 0;
            }
            const char *name = data[0] == 0x02 ? "bind_sim" : data[0] == 0x03 ? "bind_imei" : NULL;
            if (!name) return EARG;
            if (!matches(name, data + 1, len - 1)) return data[0] == 0x02 ? VERIFYMPNERR : VERIFYIMEIERR;
            out[(*out_len)++] = cert_status();
            return 0;
        }
        case 0x18: /* bind: 02 ID number, 03 SIM, 04 IMEI, 05 card id, 06 the ID card on the reader, 07 the S50 card */
        case 0x19: { /* delete: the same kinds; 06 and 07 52 delete all of their kind */
            if (!admin_ok) return ADMINPWDERR;
            if (len < 1) return EARG;
            int bind = in[0] == 0x18;
            int kind = data[0];
            if (kind == 6 || kind == 7) {
                const char *name = kind == 6 ? "bind_sfz" : "bind_card";
                if (!bind) {
                    remove_file(name);
                    return 0;
                }
                if (kind == 6) {
                    char lines[1024];
                    if (read_text("idcard.txt", lines, sizeof lines) < 0) return ENSCARD;
                    char *id = lines;
                    for (int i = 0; i < 5 && id; i++) id = strchr(id, '\n') ? strchr(id, '\n') + 1 : NULL;
                    if (!id) return EFILE;
                    id[strcspn(id, "\r\n")] = 0;
                    return write_file(name, id, (int) strlen(id));
                }
                unsigned char img[1024];
                if (image_read(img)) return ENSCARD;
                keep(name, img, 4);
                return 0;
            }
            const char *name = binding(kind);
            if (!name) return bind ? EARG : 0;
            if (bind) {
                keep(name, data + 1, len - 1);
            } else if (matches(name, data + 1, len - 1)) {
                remove_file(name);
            }
            return 0;
        }
        default:
            return ENCMD;
    }
}

/* ---- control commands ---- */

/* cmd with its parameter bytes; the answer goes to out (*out_len bytes). */
static int control(JNIEnv *env, jobject reader, int cmd, const unsigned char *param, int plen,
                   unsigned char *out, int *out_len) {
    *out_len = 0;
    char text[4096], answer[700];
    int r = find_folder(env, reader);
    if (cmd == 0x21 || cmd == 33) { /* disconnect, unbind */
        connected = 0;
        return 0;
    }
    if (cmd == 0x19) return connected && r == 0 ? 0x33 : 0;
    if (r) return r;
    switch (cmd) {
        case 0x20: /* connect, bind */
            connected = 1;
            return 0;
        case 10:
        case 45: { /* serial number */
            int n = read_file("sn", out, 64);
            if (n < 0) return EFILE;
            while (n > 0 && (out[n - 1] == '\n' || out[n - 1] == '\r')) n--;
            *out_len = n;
            return 0;
        }
        case 42: /* battery, as the return value */
            return read_text("battery", text, sizeof text) > 0 ? atoi(text) : EFILE;
        case 0x50: /* buzzer and LED */
            return 0;
        case 73: { /* the ID card through the SAM */
            if (card != ID_SAM) return card == NONE ? ENSCARD : ECTYPE;
            int n = read_text("idcard.txt", text, sizeof text);
            if (n < 0) return ENSCARD;
            static const int widths[] = {30, 2, 4, 16, 70, 36, 30, 16, 16, 36};
            unsigned char *block = out + 4;
            memset(block, 0, 256);
            for (int i = 0; i < 256; i += 2) block[i] = ' ';
            char *line = text;
            int at = 0;
            for (int f = 0; f < 10; f++) {
                char *end = line ? line + strcspn(line, "\n") : NULL;
                int pos = at;
                while (line && line < end && *line != '\r' && pos + 2 <= at + widths[f]) {
                    unsigned int c = (unsigned char) *line++;
                    if (c >= 0xe0) { c = (c & 0x0f) << 12 | (line[0] & 0x3f) << 6 | (line[1] & 0x3f); line += 2; }
                    else if (c >= 0xc0) { c = (c & 0x1f) << 6 | (line[0] & 0x3f); line += 1; }
                    block[pos++] = (unsigned char) (c & 0xff);
                    block[pos++] = (unsigned char) (c >> 8);
                }
                line = line && *end ? end + 1 : NULL;
                at += widths[f];
            }
            unsigned char *photo = block + 256;
            memset(photo, 0, 1024);
            read_file("idcard.photo", photo, 1024);
            out[0] = 0x01; out[1] = 0x00; out[2] = 0x04; out[3] = 0x00;
            *out_len = 4 + 256 + 1024;
            return 0;
        }
        case 0x26: { /* text commands to the reader: 020f echo, 0403 the reader's answer to the server's random */
            snprintf(text, sizeof text, "%.*s", plen, (const char *) param);
            if (strncasecmp(text, "020f", 4) == 0) {
                *out_len = (int) strlen(text + 4);
                memcpy(out, text + 4, *out_len);
                return 0;
            }
            if (strncasecmp(text, "0403", 4) == 0) {
                unsigned char b[300];
                int n = hex_to_bytes(text + 4, b, sizeof b);
                for (int i = 0; i < n; i++) b[i] = (unsigned char) ~b[i];
                bytes_to_hex(b, n, answer);
                *out_len = (int) strlen(answer);
                memcpy(out, answer, *out_len);
                return 0;
            }
            return ENCMD;
        }
        case 0x27: /* transceive */
            return transceive(param, plen, out, out_len);
        case 0x28: /* an APDU as hex text */
        case 0x29: { /* an APDU as bytes */
            if (cmd == 0x28) {
                snprintf(text, sizeof text, "%.*s", plen, (const char *) param);
            } else {
                bytes_to_hex(param, plen, text);
            }
            r = apdu(text, answer);
            if (r) return r;
            *out_len = cmd == 0x28 ? (int) strlen(answer) : hex_to_bytes(answer, out, 300);
            if (cmd == 0x28) memcpy(out, answer, *out_len);
            return 0;
        }
        case 53: { /* APDUs separated by commas; the answers likewise */
            snprintf(text, sizeof text, "%.*s", plen, (const char *) param);
            char *save = NULL;
            for (char *a = strtok_r(text, ",", &save); a; a = strtok_r(NULL, ",", &save)) {
                r = apdu(a, answer);
                if (r) return r;
                if (*out_len) out[(*out_len)++] = ',';
                memcpy(out + *out_len, answer, strlen(answer));
                *out_len += (int) strlen(answer);
            }
            return 0;
        }
        case 70: { /* a CPU card file by its id */
            if (card != CPU) return card == NONE ? ENSCARD : ECTYPE;
            char id[16];
            snprintf(id, sizeof id, "%.*s", plen < 15 ? plen : 15, (const char *) param);
            if (strchr(id, '/') || strchr(id, '.')) return EARG;
            int n = read_file(id, out, 3000);
            if (n < 0) return EFILE;
            *out_len = n;
            return 0;
        }
        default:
            return ENCMD;
    }
}

static int ctrl(JNIEnv *env, jobject obj, jint cmd, jbyteArray params) {
    static unsigned char param[4096], out[4096];
    int out_len;
    pthread_mutex_lock(&lock);
    int plen = copy_in(env, params, param, sizeof param);
    int r = control(env, obj, cmd, param, plen, out, &out_len);
    set_buffer(env, obj, out, out_len);
    pthread_mutex_unlock(&lock);
    return r;
}

/* ---- RFIDReader ---- */

#define READER(name) Java_com_bit_rfid_RFIDReader_##name

JNIEXPORT jint JNICALL READER(picc_1ctrl)(JNIEnv *env, jobject obj, jint cmd, jintArray args) {
    return ctrl(env, obj, cmd, NULL);
}

JNIEXPORT jint JNICALL READER(picc_1ctrl_1ex1)(JNIEnv *env, jobject obj, jint cmd, jbyteArray params) {
    return ctrl(env, obj, cmd, params);
}

JNIEXPORT jint JNICALL READER(picc_1ctrl_1ex2)(JNIEnv *env, jobject obj, jint cmd, jbyteArray params, jintArray args) {
    return ctrl(env, obj, cmd, params);
}

JNIEXPORT jint JNICALL READER(system_1init)(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL READER(picc_1open)(JNIEnv *env, jobject obj, jstring type, jint fast) {
    pthread_mutex_lock(&lock);
    int r = find_folder(env, obj);
    const char *t = (*env)->GetStringUTFChars(env, type, NULL);
    auth_sector = -1;
    value_reg_set = 0;
    challenge = 0;
    if (r == 0) {
        card = NONE;
        if (strcmp(t, "mifare_s50") == 0) {
            r = exists("s50.bin") ? (card = S50, 0) : ENSCARD;
        } else if (strcmp(t, "id_sam") == 0) { /* the reader's SAM: there with or without a card */
            card = ID_SAM;
        } else if (strcmp(t, "cid_card") == 0) {
            r = exists("6002") ? (card = CPU, 0) : ENSCARD;
        } else if (strcmp(t, "iso14443A_card") == 0) {
            r = exists("s50.bin") ? (card = S50, 0) : exists("6002") ? (card = CPU, 0) : ENSCARD;
        } else {
            r = ECTYPE;
        }
    }
    (*env)->ReleaseStringUTFChars(env, type, t);
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL READER(picc_1close)(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    card = NONE;
    auth_sector = -1;
    pthread_mutex_unlock(&lock);
    return 0;
}

static int begin(JNIEnv *env, jobject obj) {
    pthread_mutex_lock(&lock);
    return find_folder(env, obj);
}

static int end(int r) {
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL READER(picc_1auth)(JNIEnv *env, jobject obj, jbyteArray key, jint type, jint blk) {
    int r = begin(env, obj);
    unsigned char img[1024], k[6];
    if (r) return end(r);
    if (card != S50) return end(card == NONE ? ENSCARD : ECTYPE);
    if (blk < 0 || blk >= 64) return end(EARG);
    if (type != 0x60 && type != 0x61) return end(EKTYPE);
    if ((r = image_read(img))) return end(r);
    auth_sector = -1;
    if (copy_in(env, key, k, 6) != 6) return end(EARG);
    const unsigned char *t = img + (blk / 4 * 4 + 3) * 16;
    if (memcmp(k, type == 0x60 ? t : t + 10, 6) != 0) return end(EAUTH);
    auth_sector = blk / 4;
    auth_key_b = type == 0x61;
    return end(0);
}

JNIEXPORT jint JNICALL READER(picc_1read)(JNIEnv *env, jobject obj, jbyteArray buf, jint blk) {
    int r = begin(env, obj);
    unsigned char img[1024];
    if (r || (r = s50_block(blk, img))) return end(r);
    if (blk % 4 != 3 && !can_read(condition(img, blk))) return end(ECREAD);
    if (blk % 4 == 3) memset(img + blk * 16, 0, 6); /* key A never reads back */
    copy_out(env, buf, img + blk * 16, 16);
    return end(0);
}

JNIEXPORT jint JNICALL READER(picc_1write)(JNIEnv *env, jobject obj, jbyteArray buf, jint blk) {
    int r = begin(env, obj);
    unsigned char img[1024], data[16] = {0};
    if (r || (r = s50_block(blk, img))) return end(r);
    if (blk == 0 || (blk % 4 != 3 && !can_write(condition(img, blk)))) return end(ECWRITE);
    copy_in(env, buf, data, 16);
    memcpy(img + blk * 16, data, 16);
    return end(image_write(img));
}

static int data_range(JNIEnv *env, jobject obj, jint off, jint len, jbyteArray buf, int write) {
    int r = begin(env, obj);
    unsigned char img[1024];
    if (r) return end(r);
    if (card != S50) return end(card == NONE ? ENSCARD : ECTYPE);
    if (off < 0 || len < 0 || off + len > 1024) return end(EARG);
    if ((r = image_read(img))) return end(r);
    for (int blk = off / 16; blk <= (off + len - 1) / 16 && len > 0; blk++) {
        if (auth_sector != blk / 4) return end(EAUTH);
        if (write ? blk == 0 || (blk % 4 != 3 && !can_write(condition(img, blk))) : !can_read(condition(img, blk))) {
            return end(write ? ECWRITE : ECREAD);
        }
    }
    if (write) {
        copy_in(env, buf, img + off, len);
        return end(image_write(img));
    }
    copy_out(env, buf, img + off, len);
    return end(0);
}

JNIEXPORT jint JNICALL READER(picc_1readdata)(JNIEnv *env, jobject obj, jint off, jint len, jbyteArray buf) {
    return data_range(env, obj, off, len, buf, 0);
}

JNIEXPORT jint JNICALL READER(picc_1writedata)(JNIEnv *env, jobject obj, jint off, jint len, jbyteArray buf) {
    return data_range(env, obj, off, len, buf, 1);
}

/* The link to the stand-in is not encrypted, so these are the plain reads and writes. */
JNIEXPORT jint JNICALL READER(picc_1readdata_1enc)(JNIEnv *env, jobject obj, jint off, jint len, jbyteArray buf) {
    return data_range(env, obj, off, len, buf, 0);
}

JNIEXPORT jint JNICALL READER(picc_1writedata_1enc)(JNIEnv *env, jobject obj, jint off, jint len, jbyteArray buf) {
    return data_range(env, obj, off, len, buf, 1);
}

JNIEXPORT jint JNICALL READER(picc_1lock)(JNIEnv *env, jobject obj, jint blk) {
    int r = begin(env, obj);
    unsigned char img[1024];
    if (r || (r = s50_block(blk, img))) return end(r);
    if (blk == 0 || blk % 4 == 3) return end(EARG);
    set_condition(img, blk, 2); /* 010: read with either key, never write */
    return end(image_write(img));
}

JNIEXPORT jint JNICALL READER(picc_1rdval)(JNIEnv *env, jobject obj, jint blk) {
    int r = begin(env, obj), value = 0;
    unsigned char img[1024];
    if (!r && !(r = s50_block(blk, img)) && !(r = can_read(condition(img, blk)) ? 0 : ECREAD)) {
        r = value_of(img + blk * 16, &value);
    }
    set_error(env, obj, r);
    return end(r ? r : value);
}

JNIEXPORT jint JNICALL READER(picc_1wrval)(JNIEnv *env, jobject obj, jint value, jint blk) {
    int r = begin(env, obj);
    unsigned char img[1024];
    if (r || (r = s50_block(blk, img))) return end(r);
    if (blk == 0 || blk % 4 == 3 || !can_write(condition(img, blk))) return end(ECWRITE);
    set_value(img + blk * 16, value, blk);
    return end(image_write(img));
}

/* Increment, decrement and restore load the card's value register; transfer writes it to a block. */
static int value_op(JNIEnv *env, jobject obj, jint blk, int op, int amount) {
    int r = begin(env, obj), value;
    unsigned char img[1024];
    if (r || (r = s50_block(blk, img))) return end(r);
    int cond = condition(img, blk);
    if (op == 'i' ? !can_increment(cond) : op == 'r' ? !can_read(cond) : !can_decrement(cond)) return end(EDECREASE);
    if (op == 't') {
        if (!value_reg_set || blk == 0 || blk % 4 == 3) return end(EDECREASE);
        set_value(img + blk * 16, value_reg, blk);
        value_reg_set = 0;
        return end(image_write(img));
    }
    if (value_of(img + blk * 16, &value)) return end(EDECREASE);
    value_reg = op == 'i' ? value + amount : op == 'd' ? value - amount : value;
    value_reg_set = 1;
    return end(0);
}

JNIEXPORT jint JNICALL READER(picc_1incval)(JNIEnv *env, jobject obj, jint value, jint blk) {
    return value_op(env, obj, blk, 'i', value);
}

JNIEXPORT jint JNICALL READER(picc_1decval)(JNIEnv *env, jobject obj, jint value, jint blk) {
    return value_op(env, obj, blk, 'd', value);
}

JNIEXPORT jint JNICALL READER(picc_1load)(JNIEnv *env, jobject obj, jint blk) {
    return value_op(env, obj, blk, 'r', 0);
}

JNIEXPORT jint JNICALL READER(picc_1transfer)(JNIEnv *env, jobject obj, jint blk) {
    return value_op(env, obj, blk, 't', 0);
}

JNIEXPORT jint JNICALL READER(picc_1chpw)(JNIEnv *env, jobject obj, jbyteArray key, jint type, jint blk) {
    int r = begin(env, obj);
    unsigned char img[1024], k[6];
    if (r || (r = s50_block(blk, img))) return end(r);
    if (type != 0x60 && type != 0x61) return end(EKTYPE);
    if (copy_in(env, key, k, 6) != 6) return end(EARG);
    memcpy(img + (blk / 4 * 4 + 3) * 16 + (type == 0x60 ? 0 : 10), k, 6);
    return end(image_write(img));
}

/* UID, SAK and ATQA stand in block 0 of the S50 image: UID (4), BCC, SAK, ATQA (2). */
static int block0_field(JNIEnv *env, jobject obj, jbyteArray out, int at, int len) {
    int r = begin(env, obj);
    unsigned char img[1024];
    if (r) return end(r);
    if (card != S50) return end(card == NONE ? ENSCARD : ECTYPE);
    if ((r = image_read(img))) return end(r);
    copy_out(env, out, img + at, len);
    return end(0);
}

JNIEXPORT jint JNICALL READER(picc_1getuid)(JNIEnv *env, jobject obj, jbyteArray out) {
    return block0_field(env, obj, out, 0, 4);
}

JNIEXPORT jint JNICALL READER(picc_1getsak)(JNIEnv *env, jobject obj, jbyteArray out) {
    return block0_field(env, obj, out, 5, 1);
}

JNIEXPORT jint JNICALL READER(picc_1getatqa)(JNIEnv *env, jobject obj, jbyteArray out) {
    return block0_field(env, obj, out, 6, 2);
}

JNIEXPORT jint JNICALL READER(picc_1uidlen)(JNIEnv *env, jobject obj) {
    return card == S50 ? 4 : 0;
}

/* A CPU card's ATS is not kept in the folder: it is empty. */
JNIEXPORT jint JNICALL READER(picc_1atslen)(JNIEnv *env, jobject obj) {
    return 0;
}

JNIEXPORT jint JNICALL READER(picc_1getats)(JNIEnv *env, jobject obj, jbyteArray out) {
    return card == CPU ? 0 : card == NONE ? ENSCARD : ECTYPE;
}

JNIEXPORT jint JNICALL READER(picc_1getcid)(JNIEnv *env, jobject obj) {
    return card == CPU ? 0 : card == NONE ? ENSCARD : ECTYPE;
}

/* Which card is open: 0 none, 1 S50, 2 the ID card SAM, 3 a CPU card. */
JNIEXPORT jint JNICALL READER(picc_1status)(JNIEnv *env, jobject obj) {
    int r = begin(env, obj);
    return end(r ? r : (int) card);
}

JNIEXPORT jint JNICALL READER(picc_1sign)(JNIEnv *env, jobject obj, jbyteArray out) {
    return ENCMD;
}

static const char *names[][3] = {
    {"none", "", ""}, {"mifare_s50", "NXP", "ISO14443A"}, {"id_sam", "", "ISO14443B"}, {"cid_card", "", "ISO14443B"},
};

JNIEXPORT jstring JNICALL READER(picc_1type)(JNIEnv *env, jobject obj) {
    return (*env)->NewStringUTF(env, names[card][0]);
}

JNIEXPORT jstring JNICALL READER(picc_1vendor)(JNIEnv *env, jobject obj) {
    return (*env)->NewStringUTF(env, names[card][1]);
}

JNIEXPORT jstring JNICALL READER(picc_1protocol)(JNIEnv *env, jobject obj) {
    return (*env)->NewStringUTF(env, names[card][2]);
}

JNIEXPORT jint JNICALL READER(picc_1blklen)(JNIEnv *env, jobject obj, jint blk) {
    return card != S50 ? ECTYPE : blk < 0 || blk >= 64 ? EARG : 16;
}

JNIEXPORT jint JNICALL READER(picc_1blkcnt)(JNIEnv *env, jobject obj) {
    return card == S50 ? 64 : ECTYPE;
}

JNIEXPORT jint JNICALL READER(picc_1seccnt)(JNIEnv *env, jobject obj) {
    return card == S50 ? 16 : ECTYPE;
}

JNIEXPORT jint JNICALL READER(picc_1secblk)(JNIEnv *env, jobject obj, jint sector) {
    return card != S50 ? ECTYPE : sector < 0 || sector >= 16 ? EARG : 4;
}

/* ---- CException ---- */

JNIEXPORT jstring JNICALL Java_com_bit_rfid_CException_picc_1strerror(JNIEnv *env, jclass cls, jint code) {
    for (size_t i = 0; i < sizeof messages / sizeof messages[0]; i++) {
        if (messages[i].code == code) return (*env)->NewStringUTF(env, messages[i].text);
    }
    char text[64];
    snprintf(text, sizeof text, "undefined error %d", code);
    return (*env)->NewStringUTF(env, text);
}

/* ---- Property: the reader's settings, by id, kept while the library is loaded ---- */

static const struct { const char *name; int type; } properties[] = {
    {"volume", 1}, {"timeout", 1}, {"antenna", 2}, {"baudrate", 1},
};
static float property_values[] = {5, 3000, 1, 115200};
static const float property_defaults[] = {5, 3000, 1, 115200};
#define PROPERTIES ((int) (sizeof properties / sizeof properties[0]))

static int pid_of(JNIEnv *env, jobject obj) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, "pid", "I"));
}

/* Each property call leaves its outcome in errorState: SUCCESS (0) or the error code; gives r back. */
static int property_state(JNIEnv *env, jobject obj, int r) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, "errorState", "I"), r < 0 ? r : 0);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_bit_rfid_Property_property_1name(JNIEnv *env, jobject obj) {
    int pid = pid_of(env, obj);
    property_state(env, obj, pid >= 0 && pid < PROPERTIES ? 0 : EARG);
    return (*env)->NewStringUTF(env, pid >= 0 && pid < PROPERTIES ? properties[pid].name : "");
}

/* 1 a number, 2 a switch (0 or 1). */
JNIEXPORT jint JNICALL Java_com_bit_rfid_Property_property_1type(JNIEnv *env, jobject obj) {
    int pid = pid_of(env, obj);
    return property_state(env, obj, pid >= 0 && pid < PROPERTIES ? properties[pid].type : EARG);
}

JNIEXPORT jfloat JNICALL Java_com_bit_rfid_Property_property_1getval(JNIEnv *env, jobject obj) {
    int pid = pid_of(env, obj);
    property_state(env, obj, pid >= 0 && pid < PROPERTIES ? 0 : EARG);
    return pid >= 0 && pid < PROPERTIES ? property_values[pid] : EARG;
}

JNIEXPORT jint JNICALL Java_com_bit_rfid_Property_property_1setval(JNIEnv *env, jobject obj, jfloat value) {
    int pid = pid_of(env, obj);
    if (pid < 0 || pid >= PROPERTIES) return property_state(env, obj, EARG);
    if (value < 0 || (properties[pid].type == 2 && value != 0 && value != 1)) return property_state(env, obj, EARG);
    property_values[pid] = value;
    return property_state(env, obj, 0);
}

/* Control 1 restores the default; 2 answers the value as text; 3 sets it from text. */
static int property_control(JNIEnv *env, jobject obj, int cmd, const char *arg) {
    int pid = pid_of(env, obj);
    char text[32] = "";
    int r = 0;
    if (pid < 0 || pid >= PROPERTIES) {
        r = EARG;
    } else if (cmd == 1) {
        property_values[pid] = property_defaults[pid];
    } else if (cmd == 2) {
        snprintf(text, sizeof text, "%g", property_values[pid]);
    } else if (cmd == 3 && arg) {
        r = Java_com_bit_rfid_Property_property_1setval(env, obj, (float) atof(arg));
    } else {
        r = ENCMD;
    }
    set_buffer(env, obj, text, (int) strlen(text));
    return property_state(env, obj, r);
}

JNIEXPORT jint JNICALL Java_com_bit_rfid_Property_property_1ctrl(JNIEnv *env, jobject obj, jint cmd, jintArray params) {
    return property_control(env, obj, cmd, NULL);
}

JNIEXPORT jint JNICALL Java_com_bit_rfid_Property_property_1ctrl_1ex1(JNIEnv *env, jobject obj, jint cmd, jbyteArray args) {
    char arg[32] = "";
    copy_in(env, args, (unsigned char *) arg, sizeof arg - 1);
    return property_control(env, obj, cmd, arg);
}
