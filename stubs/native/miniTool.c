/*
 * Stand-in for the game's tool library libminiTool.so: the JNI functions that
 * com.dallevex.minibox.activity.map.MapManger declares, done with plain file I/O.
 *
 * nativeReaderInit opens the game's data folder and finds the account file
 * ("u<digits>.acc"); the account number is the high half of every map import
 * index, the counter passed in is the low half.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static char account[32];
static jlong lastIndex;

/* "u123456789.acc" -> "123456789"; 0 when the name is no account file. */
static int readAccountName(const char *name, char *out, size_t size)
{
    size_t len = strlen(name);
    size_t n = 0;
    size_t i;

    if (len <= 9 || strstr(name, ".acc") == NULL) {
        return 0;
    }
    for (i = 0; i < len && name[i] != '.'; i++) {
        if (name[i] == 'u') {
            continue;
        }
        if (name[i] < '0' || name[i] > '9' || n + 1 >= size) {
            return 0;
        }
        out[n++] = name[i];
    }
    out[n] = '\0';
    return n > 0;
}

/* 0 when the folder can be read, -1 otherwise. */
JNIEXPORT jint JNICALL
Java_com_dallevex_minibox_activity_map_MapManger_nativeReaderInit(JNIEnv *env, jclass clazz, jstring path)
{
    const char *dirPath;
    DIR *dir;
    struct dirent *entry;
    char file[4096];
    struct stat st;

    account[0] = '\0';
    if (path == NULL) {
        return -1;
    }
    dirPath = (*env)->GetStringUTFChars(env, path, NULL);
    if (dirPath == NULL) {
        return -1;
    }
    dir = opendir(dirPath);
    if (dir == NULL) {
        (*env)->ReleaseStringUTFChars(env, path, dirPath);
        return -1;
    }
    while ((entry = readdir(dir)) != NULL) {
        snprintf(file, sizeof(file), "%s/%s", dirPath, entry->d_name);
        if (stat(file, &st) != 0 || !S_ISREG(st.st_mode)) {
            continue;
        }
        if (readAccountName(entry->d_name, account, sizeof(account))) {
            break;
        }
    }
    closedir(dir);
    (*env)->ReleaseStringUTFChars(env, path, dirPath);
    return 0;
}

/* Account number found by the last nativeReaderInit, "" when none. */
JNIEXPORT jstring JNICALL
Java_com_dallevex_minibox_activity_map_MapManger_nativeGetAccount(JNIEnv *env, jclass clazz)
{
    return (*env)->NewStringUTF(env, account);
}

/* Account (low 32 bits) in the high half, the map counter in the low half. */
JNIEXPORT jlong JNICALL
Java_com_dallevex_minibox_activity_map_MapManger_nativeGetMapImportIndex(JNIEnv *env, jclass clazz, jint id)
{
    unsigned long long base = strtoull(account, NULL, 10) & 0xffffffffULL;

    lastIndex = (jlong) ((base << 32) | (unsigned int) id);
    return lastIndex;
}

JNIEXPORT jint JNICALL
Java_com_dallevex_minibox_activity_map_MapManger_nativeGetMapBaseIndex(JNIEnv *env, jclass clazz)
{
    return (jint) ((unsigned long long) lastIndex >> 32);
}

JNIEXPORT jint JNICALL
Java_com_dallevex_minibox_activity_map_MapManger_nativeGetMapSubIndex(JNIEnv *env, jclass clazz)
{
    return (jint) (lastIndex & 0xffffffff);
}
