/*
 * Stand-in for the native satellite configuration library (libHOB2000Sat.so) that
 * hob.te.DlgHOBTEW loads with System.loadLibrary("HOB2000Sat"). The real library belongs to the
 * outside configuration program and is not part of this project. This one has only the two
 * functions DlgHOBTEW declares:
 *
 * satCfg(id, type, node) writes what it receives as one line,
 *     satCfg id=<id> type=<type as a number> node=<encoded connection node>
 * appended to the file that the environment variable SATCFG_OUT names, or to standard output
 * when that variable is not set, and returns.
 * setFocus() does nothing.
 *
 * The Maven build compiles it into target/ (see the README).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

JNIEXPORT void JNICALL Java_hob_te_DlgHOBTEW_satCfg(JNIEnv *env, jclass cls, jstring mid,
    jint type, jstring config)
{
    const char *name = getenv("SATCFG_OUT");
    FILE *f = name ? fopen(name, "a") : stdout;
    const char *m = (*env)->GetStringUTFChars(env, mid, NULL);
    const char *c = (*env)->GetStringUTFChars(env, config, NULL);

    if (f) {
        fprintf(f, "satCfg id=%s type=%d node=%s\n", m, (int) type, c);
        if (f == stdout)
            fflush(f);
        else
            fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, mid, m);
    (*env)->ReleaseStringUTFChars(env, config, c);
}

JNIEXPORT void JNICALL Java_hob_te_DlgHOBTEW_setFocus(JNIEnv *env, jclass cls)
{
}
