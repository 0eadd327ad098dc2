// Stand-in for the native archive library libralnevex_rar: each RarJni native calls a static method of the Java engine rarlib.RarLib.
#include <jni.h>

#define JNI "Lcom/ralnevex/rar/RarJni;"
#define CMD "Lcom/ralnevex/rar/RarJni$LibCmdData;"
#define FN(type,name) JNIEXPORT type JNICALL Java_com_ralnevex_rar_RarJni_##name

// Loads the engine through RarJni's own class loader, which under Robolectric is the sandbox loader.
static jclass engine(JNIEnv *env,jclass jniClass)
{
  jclass classClass=(*env)->FindClass(env,"java/lang/Class");
  jclass loaderClass=(*env)->FindClass(env,"java/lang/ClassLoader");
  jobject loader=(*env)->CallObjectMethod(env,jniClass,(*env)->GetMethodID(env,classClass,"getClassLoader","()Ljava/lang/ClassLoader;"));
  if (loader==NULL)
    return NULL;
  return (jclass)(*env)->CallObjectMethod(env,loader,(*env)->GetMethodID(env,loaderClass,"loadClass","(Ljava/lang/String;)Ljava/lang/Class;"),
                                          (*env)->NewStringUTF(env,"rarlib.RarLib"));
}

static jmethodID method(JNIEnv *env,jclass cls,const char *name,const char *sig)
{
  return cls==NULL ? NULL : (*env)->GetStaticMethodID(env,cls,name,sig);
}

FN(jlong,libArcOpen)(JNIEnv *env,jobject self,jobject cmdData)
{
  jclass engineClass=engine(env,(*env)->GetObjectClass(env,self));
  jmethodID mid=method(env,engineClass,"arcOpen","(" JNI CMD ")J");
  return mid==NULL ? 1 : (*env)->CallStaticLongMethod(env,engineClass,mid,self,cmdData);
}

FN(jint,libArcGetItem)(JNIEnv *env,jobject self,jobject cmdData,jlong handle,jobject item)
{
  jclass engineClass=engine(env,(*env)->GetObjectClass(env,self));
  jmethodID mid=method(env,engineClass,"arcGetItem","(" JNI CMD "JLcom/ralnevex/rar/ListItem;)I");
  return mid==NULL ? 4 : (*env)->CallStaticIntMethod(env,engineClass,mid,self,cmdData,handle,item);
}

FN(void,libArcClose)(JNIEnv *env,jobject self,jobject cmdData,jlong handle,jobject info)
{
  jclass engineClass=engine(env,(*env)->GetObjectClass(env,self));
  jmethodID mid=method(env,engineClass,"arcClose","(" JNI CMD "JLcom/ralnevex/rar/RarJni$FmtArcInfo;)V");
  if (mid!=NULL)
    (*env)->CallStaticVoidMethod(env,engineClass,mid,self,cmdData,handle,info);
}

FN(jstring,libGetComment)(JNIEnv *env,jobject self,jobject cmdData)
{
  jclass engineClass=engine(env,(*env)->GetObjectClass(env,self));
  jmethodID mid=method(env,engineClass,"getComment","(" JNI CMD ")Ljava/lang/String;");
  return mid==NULL ? NULL : (jstring)(*env)->CallStaticObjectMethod(env,engineClass,mid,self,cmdData);
}

// Commands taking only cmdData.
#define COMMAND(name,java) FN(void,name)(JNIEnv *env,jobject self,jobject cmdData) \
{ \
  jclass engineClass=engine(env,(*env)->GetObjectClass(env,self)); \
  jmethodID mid=method(env,engineClass,java,"(" JNI CMD ")V"); \
  if (mid!=NULL) \
    (*env)->CallStaticVoidMethod(env,engineClass,mid,self,cmdData); \
}

COMMAND(libExtract,"extract")
COMMAND(libAdd,"add")
COMMAND(libDelete,"delete")
COMMAND(libRename,"rename")
COMMAND(libRepair,"repair")
COMMAND(libBenchmark,"benchmark")

FN(jstring,libGetAllArcExt)(JNIEnv *env,jclass cls)
{
  jclass engineClass=engine(env,cls);
  jmethodID mid=method(env,engineClass,"getAllArcExt","()Ljava/lang/String;");
  return mid==NULL ? NULL : (jstring)(*env)->CallStaticObjectMethod(env,engineClass,mid);
}

FN(jint,libGetBuildYear)(JNIEnv *env,jclass cls)
{
  jclass engineClass=engine(env,cls);
  jmethodID mid=method(env,engineClass,"getBuildYear","()I");
  return mid==NULL ? 0 : (*env)->CallStaticIntMethod(env,engineClass,mid);
}
