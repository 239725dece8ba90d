/*
 * Stand-in for the app's native library my_native_lib, which is not in the repository.
 * It implements only OnlineProvider.getNickname() (an instance `external fun`), which hands the
 * database password to OnlineProvider.getConnection: here it returns the local database's
 * password from the environment variable WORDBYWORD_DB_PASSWORD, or "" when that is unset.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL
Java_ru_elvaNex_src_auxiliary_OnlineProvider_getNickname(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    const char *password = getenv("WORDBYWORD_DB_PASSWORD");
    return (*env)->NewStringUTF(env, password != NULL ? password : "");
}
