/*
 * Stand-in for post_mcm, the JNI library through which apps.nanoteq.NanoteqMcmHost reaches the
 * Win32 driver of the Nanoteq MCM crypto cards (CreateFile, CloseHandle, DeviceIoControl, WriteFile,
 * ReadFile on \\.\MCMDev<n>), and for the cards behind it. Built by the build into
 * <build dir>/native/libpost_mcm.so (load it with -Djava.library.path=<build dir>/native).
 *
 * The cards are directories: \\.\MCMDev<n> opens when <dir>/MCMDev<n> exists, where <dir> is the
 * Java system property standin.post_mcm.dir (default /tmp/post_mcm). A card
 *  - in firmware mode (IOCTL start firmware), on the process-message command (0x00), checks the
 *    CRC-16 (CCITT, initial 0xFFFF, big-endian in bytes 0-1, over the rest) of the packet written
 *    to it and answers, when read, with the message code plus one, result 0x00 and the request's
 *    data echoed (it does no cryptography), behind the answer's own CRC-16; a packet with a bad CRC
 *    is answered with result 0x11 (packet CRC error);
 *  - in kernel mode (IOCTL start kernel), on the bulk-write command (0x04), appends the block
 *    written to it to <dir>/MCMDev<n>/firmware (emptied when the kernel starts) and acknowledges
 *    with error byte 0.
 * While a file <dir>/MCMDev<n>/line_fault exists, the CRC of every answer arrives corrupted, as
 * over a faulty line.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define MAX_HANDLES 64
#define BUFFER_SIZE 65536

#define MODE_NONE 0
#define MODE_FIRMWARE 1
#define MODE_KERNEL 2

typedef struct
{
    int in_use;
    char dir[4096];
    int mode;
    unsigned char request[BUFFER_SIZE];
    int request_length;
    int answer_ready;
    unsigned char error_byte;
} card;

static card cards[MAX_HANDLES];

static unsigned int crc16(const unsigned char *data, int length)
{
    unsigned int crc = 0xFFFF;
    for (int i = 0; i < length; i++)
    {
        crc ^= (unsigned int) data[i] << 8;
        for (int bit = 0; bit < 8; bit++)
        {
            crc = (crc & 0x8000) ? ((crc << 1) ^ 0x1021) : (crc << 1);
        }
        crc &= 0xFFFF;
    }
    return crc;
}

/* The value of the Java system property standin.post_mcm.dir, or /tmp/post_mcm. */
static void cards_dir(JNIEnv *env, char *dir, size_t size)
{
    snprintf(dir, size, "%s", "/tmp/post_mcm");
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get_property, (*env)->NewStringUTF(env, "standin.post_mcm.dir"));
    if (value != NULL)
    {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(dir, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
}

static int exists(const char *dir, const char *name)
{
    char path[8192];
    struct stat st;
    snprintf(path, sizeof path, "%s/%s", dir, name);
    return stat(path, &st) == 0;
}

static card *card_of(jlong handle)
{
    if (handle <= 0 || handle > MAX_HANDLES || !cards[handle - 1].in_use)
    {
        return NULL;
    }
    return &cards[handle - 1];
}

JNIEXPORT jlong JNICALL Java_belvidor_realtime_apps_nanoteq_NanoteqMcmHost_00024Kernel32_CreateFile
    (JNIEnv *env, jclass cls, jstring file_name, jint access, jint share_mode, jint creation_disposition, jint flags, jint template_file)
{
    const char *name = (*env)->GetStringUTFChars(env, file_name, NULL);
    const char *device = strstr(name, "MCMDev");
    char dir[4096], card_dir[8192];
    struct stat st;
    jlong handle = -1;

    cards_dir(env, dir, sizeof dir);
    if (device != NULL)
    {
        snprintf(card_dir, sizeof card_dir, "%s/%s", dir, device);
        if (stat(card_dir, &st) == 0 && S_ISDIR(st.st_mode))
        {
            for (int i = 0; i < MAX_HANDLES; i++)
            {
                if (!cards[i].in_use)
                {
                    memset(&cards[i], 0, sizeof cards[i]);
                    cards[i].in_use = 1;
                    snprintf(cards[i].dir, sizeof cards[i].dir, "%s", card_dir);
                    handle = i + 1;
                    break;
                }
            }
        }
    }
    (*env)->ReleaseStringUTFChars(env, file_name, name);
    return handle;
}

JNIEXPORT jboolean JNICALL Java_belvidor_realtime_apps_nanoteq_NanoteqMcmHost_00024Kernel32_CloseHandle
    (JNIEnv *env, jclass cls, jlong handle)
{
    card *c = card_of(handle);
    if (c == NULL)
    {
        return JNI_FALSE;
    }
    c->in_use = 0;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_belvidor_realtime_apps_nanoteq_NanoteqMcmHost_00024Kernel32_DeviceIoControl
    (JNIEnv *env, jclass cls, jlong handle, jint control_code, jbyteArray in_buffer, jint in_size, jbyteArray out_buffer, jint out_size, jintArray bytes_returned)
{
    card *c = card_of(handle);
    int function = (control_code >> 2) & 0xFFF;
    jint returned = 0;
    jbyte out_byte = 0;

    if (c == NULL)
    {
        return JNI_FALSE;
    }
    switch (function)
    {
        case 0x900: /* start firmware */
            c->mode = MODE_FIRMWARE;
            break;
        case 0x901: /* start kernel: a new firmware image follows */
        {
            char path[8192];
            c->mode = MODE_KERNEL;
            snprintf(path, sizeof path, "%s/firmware", c->dir);
            FILE *f = fopen(path, "wb");
            if (f == NULL)
            {
                return JNI_FALSE;
            }
            fclose(f);
            break;
        }
        case 0x902: /* send command */
        {
            jbyte command = 0;
            if (in_buffer == NULL || in_size < 1)
            {
                return JNI_FALSE;
            }
            (*env)->GetByteArrayRegion(env, in_buffer, 0, 1, &command);
            if (c->mode == MODE_FIRMWARE && command == 0x00)
            {
                c->answer_ready = 1;
                c->error_byte = 0;
            }
            else if (c->mode == MODE_KERNEL && command == 0x04)
            {
                char path[8192];
                snprintf(path, sizeof path, "%s/firmware", c->dir);
                FILE *f = fopen(path, "ab");
                if (f == NULL)
                {
                    return JNI_FALSE;
                }
                fwrite(c->request, 1, c->request_length, f);
                fclose(f);
                c->answer_ready = 1;
                c->error_byte = 0;
            }
            else
            {
                c->answer_ready = 0;
                c->error_byte = 0xFF;
            }
            break;
        }
        case 0x903: /* power off */
            c->mode = MODE_NONE;
            break;
        case 0x904: /* log data available: none */
        case 0x905: /* crypt data available */
        case 0x906: /* crypt status byte */
            out_byte = (function == 0x905) ? (jbyte) c->answer_ready : 0;
            if (out_buffer == NULL || out_size < 1)
            {
                return JNI_FALSE;
            }
            (*env)->SetByteArrayRegion(env, out_buffer, 0, 1, &out_byte);
            returned = 1;
            break;
        case 0x907: /* crypt error byte */
            if (out_buffer == NULL || out_size < 1)
            {
                return JNI_FALSE;
            }
            out_byte = (jbyte) c->error_byte;
            (*env)->SetByteArrayRegion(env, out_buffer, 0, 1, &out_byte);
            returned = 1;
            break;
        case 0x908: /* log data: none */
            returned = 0;
            break;
        default:
            return JNI_FALSE;
    }
    if (bytes_returned != NULL)
    {
        (*env)->SetIntArrayRegion(env, bytes_returned, 0, 1, &returned);
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_belvidor_realtime_apps_nanoteq_NanoteqMcmHost_00024Kernel32_WriteFile
    (JNIEnv *env, jclass cls, jlong handle, jbyteArray buffer, jint bytes_to_write, jintArray bytes_written)
{
    card *c = card_of(handle);
    jint written = bytes_to_write;

    if (c == NULL || bytes_to_write < 0 || bytes_to_write > BUFFER_SIZE || bytes_to_write > (*env)->GetArrayLength(env, buffer))
    {
        return JNI_FALSE;
    }
    (*env)->GetByteArrayRegion(env, buffer, 0, bytes_to_write, (jbyte *) c->request);
    c->request_length = bytes_to_write;
    c->answer_ready = 0;
    (*env)->SetIntArrayRegion(env, bytes_written, 0, 1, &written);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_belvidor_realtime_apps_nanoteq_NanoteqMcmHost_00024Kernel32_ReadFile
    (JNIEnv *env, jclass cls, jlong handle, jbyteArray buffer, jint bytes_to_read, jintArray bytes_read)
{
    card *c = card_of(handle);
    unsigned char answer[BUFFER_SIZE];
    jint length = 0;

    if (c == NULL || bytes_to_read < 0 || bytes_to_read > (*env)->GetArrayLength(env, buffer))
    {
        return JNI_FALSE;
    }
    if (bytes_to_read > BUFFER_SIZE)
    {
        bytes_to_read = BUFFER_SIZE;
    }
    if (c->answer_ready && c->mode == MODE_KERNEL)
    {
        answer[0] = 0;
        length = bytes_to_read < 1 ? bytes_to_read : 1;
    }
    else if (c->answer_ready && c->mode == MODE_FIRMWARE && c->request_length >= 3 && bytes_to_read >= 4)
    {
        unsigned int received = ((unsigned int) c->request[0] << 8) | c->request[1];
        int crc_ok = crc16(c->request + 2, c->request_length - 2) == received;

        memset(answer, 0, bytes_to_read);
        answer[2] = (unsigned char) (c->request[2] + 1);
        answer[3] = crc_ok ? 0x00 : 0x11;
        if (crc_ok && c->request_length > 3)
        {
            int data = c->request_length - 3;
            if (data > bytes_to_read - 4)
            {
                data = bytes_to_read - 4;
            }
            memcpy(answer + 4, c->request + 3, data);
        }
        length = bytes_to_read;
        unsigned int crc = crc16(answer + 2, length - 2);
        if (exists(c->dir, "line_fault"))
        {
            crc ^= 0x0101;
        }
        answer[0] = (unsigned char) (crc >> 8);
        answer[1] = (unsigned char) (crc & 0xFF);
    }
    c->answer_ready = 0;
    if (length > 0)
    {
        (*env)->SetByteArrayRegion(env, buffer, 0, length, (jbyte *) answer);
    }
    (*env)->SetIntArrayRegion(env, bytes_read, 0, 1, &length);
    return JNI_TRUE;
}
