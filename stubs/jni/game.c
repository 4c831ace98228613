/*
 * Stand-in for the native (C++) game library, which is outside this project: it implements
 * cyf.tool.JavaJNI.doCAction and prints each code it gets through Java's System.out.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_cyf_tool_JavaJNI_doCAction(JNIEnv *env, jclass cls, jint code) {
    char line[48];
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    snprintf(line, sizeof line, "game got doCAction %d", (int) code);
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}
