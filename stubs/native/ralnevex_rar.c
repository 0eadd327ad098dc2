// Stand-in for the native archive library libralnevex_rar: each RarJni native calls a static method of the Java engine rarlib.RarLib.
#include <jni.h>

#define JNI "Lcom/ralnevex/rar/RarJni;"
#define CMD "Lcom/ralnevex/rar/RarJni$LibCmdData;"
#define FN(type,name) JNIEXPORT type JNICALL Java_com_ralnevex_rar_RarJni_##name

// Loads the engine through RarJni's own class loader, which under Robolectric is the sandbox loader.
static jclass engine(JNIEnv *e,jclass c)
{
  jclass cc=(*e)->FindClass(e,"java/lang/Class");
  jclass lc=(*e)->FindClass(e,"java/lang/ClassLoader");
  jobject ld=(*e)->CallObjectMethod(e,c,(*e)->GetMethodID(e,cc,"getClassLoader","()Ljava/lang/ClassLoader;"));
  if (ld==NULL)
    return NULL;
  return (jclass)(*e)->CallObjectMethod(e,ld,(*e)->GetMethodID(e,lc,"loadClass","(Ljava/lang/String;)Ljava/lang/Class;"),
                                        (*e)->NewStringUTF(e,"rarlib.RarLib"));
}

static jmethodID method(JNIEnv *e,jclass c,const char *name,const char *sig)
{
  return c==NULL ? NULL : (*e)->GetStaticMethodID(e,c,name,sig);
}

FN(jlong,libArcOpen)(JNIEnv *e,jobject t,jobject d)
{
  jclass c=engine(e,(*e)->GetObjectClass(e,t));
  jmethodID m=method(e,c,"arcOpen","(" JNI CMD ")J");
  return m==NULL ? 1 : (*e)->CallStaticLongMethod(e,c,m,t,d);
}

FN(jint,libArcGetItem)(JNIEnv *e,jobject t,jobject d,jlong h,jobject item)
{
  jclass c=engine(e,(*e)->GetObjectClass(e,t));
  jmethodID m=method(e,c,"arcGetItem","(" JNI CMD "JLcom/ralnevex/rar/ListItem;)I");
  return m==NULL ? 4 : (*e)->CallStaticIntMethod(e,c,m,t,d,h,item);
}

FN(void,libArcClose)(JNIEnv *e,jobject t,jobject d,jlong h,jobject info)
{
  jclass c=engine(e,(*e)->GetObjectClass(e,t));
  jmethodID m=method(e,c,"arcClose","(" JNI CMD "JLcom/ralnevex/rar/RarJni$FmtArcInfo;)V");
  if (m!=NULL)
    (*e)->CallStaticVoidMethod(e,c,m,t,d,h,info);
}

FN(jstring,libGetComment)(JNIEnv *e,jobject t,jobject d)
{
  jclass c=engine(e,(*e)->GetObjectClass(e,t));
  jmethodID m=method(e,c,"getComment","(" JNI CMD ")Ljava/lang/String;");
  return m==NULL ? NULL : (jstring)(*e)->CallStaticObjectMethod(e,c,m,t,d);
}

// Commands taking only cmdData.
#define COMMAND(name,java) FN(void,name)(JNIEnv *e,jobject t,jobject d) \
{ \
  jclass c=engine(e,(*e)->GetObjectClass(e,t)); \
  jmethodID m=method(e,c,java,"(" JNI CMD ")V"); \
  if (m!=NULL) \
    (*e)->CallStaticVoidMethod(e,c,m,t,d); \
}

COMMAND(libExtract,"extract")
COMMAND(libAdd,"add")
COMMAND(libDelete,"delete")
COMMAND(libRename,"rename")
COMMAND(libRepair,"repair")
COMMAND(libBenchmark,"benchmark")

FN(jstring,libGetAllArcExt)(JNIEnv *e,jclass k)
{
  jclass c=engine(e,k);
  jmethodID m=method(e,c,"getAllArcExt","()Ljava/lang/String;");
  return m==NULL ? NULL : (jstring)(*e)->CallStaticObjectMethod(e,c,m);
}

FN(jint,libGetBuildYear)(JNIEnv *e,jclass k)
{
  jclass c=engine(e,k);
  jmethodID m=method(e,c,"getBuildYear","()I");
  return m==NULL ? 0 : (*e)->CallStaticIntMethod(e,c,m);
}
