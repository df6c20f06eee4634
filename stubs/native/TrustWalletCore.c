/*
 * Replaces part of wallet-core's native library TrustWalletCore (stubs/): the one native call
 * that the project makes, CardanoPrvKey.concate96Cardano. It returns the key's 32 bytes, its
 * 32-byte extension and its 32-byte chain code (the fields bytes, extension and chainCode of
 * wallet.core.jni.PrivateKey), 96 bytes in all.
 */
#include <jni.h>

static jbyteArray field(JNIEnv *env, jobject obj, jclass cls, const char *name) {
  jfieldID id = (*env)->GetFieldID(env, cls, name, "[B");
  if (id == NULL) return NULL; /* NoSuchFieldError pending */
  return (jbyteArray)(*env)->GetObjectField(env, obj, id);
}

JNIEXPORT jbyteArray JNICALL Java_wallet_core_jni_CardanoPrvKey_concate96Cardano(JNIEnv *env, jclass clazz, jobject key) {
  static const char *names[3] = {"bytes", "extension", "chainCode"};
  jbyteArray parts[3];
  jsize lens[3], total = 0, off = 0;
  (void)clazz;
  if (key == NULL) {
    jclass npe = (*env)->FindClass(env, "java/lang/NullPointerException");
    if (npe != NULL) (*env)->ThrowNew(env, npe, "privateKey");
    return NULL;
  }
  jclass cls = (*env)->GetObjectClass(env, key);
  for (int i = 0; i < 3; i++) {
    parts[i] = field(env, key, cls, names[i]);
    if ((*env)->ExceptionCheck(env)) return NULL;
    lens[i] = parts[i] == NULL ? 0 : (*env)->GetArrayLength(env, parts[i]);
    total += lens[i];
  }
  jbyteArray out = (*env)->NewByteArray(env, total);
  if (out == NULL) return NULL; /* OutOfMemoryError pending */
  for (int i = 0; i < 3; i++) {
    if (lens[i] > 0) {
      jbyte *p = (*env)->GetByteArrayElements(env, parts[i], NULL);
      if (p == NULL) return NULL;
      (*env)->SetByteArrayRegion(env, out, off, lens[i], p);
      (*env)->ReleaseByteArrayElements(env, parts[i], p, JNI_ABORT);
      off += lens[i];
    }
  }
  return out;
}
