/*
 * utilsjni: the native core of MainActivity. It builds the passwords, and gives the about
 * dialog its copyright line and debug suffix. Strings are worked on as UTF-16, so Cyrillic
 * letters pass through whole.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>

static uint64_t state = 0x9E3779B97F4A7C15ULL;

/* xorshift64* */
static uint32_t next_random( void )
{
    state ^= state >> 12;
    state ^= state << 25;
    state ^= state >> 27;
    return (uint32_t)(( state * 0x2545F4914F6CDD1DULL ) >> 32 );
}

/* 0 to n - 1 */
static int draw( int n )
{
    return (int)( next_random() % (uint32_t) n );
}

/* A length from min to max, both included. */
static int draw_length( int min, int max )
{
    return max > min ? min + draw( max - min + 1 ) : min;
}

static jchar to_upper( jchar c )
{
    if (( c >= 'a' && c <= 'z' ) || ( c >= 0x430 && c <= 0x44F ))
    {
        return c - 0x20;
    }
    if ( c >= 0x450 && c <= 0x45F )        /* ё and the rest of U+0450 to U+045F */
    {
        return c - 0x50;
    }
    return c;
}

typedef struct
{
    jstring string;
    const jchar *chars;
    jsize length;
} letters;

static letters get_letters( JNIEnv *env, jstring string )
{
    letters l = { string, NULL, 0 };
    if ( string != NULL )
    {
        l.chars = (*env)->GetStringChars( env, string, NULL );
        l.length = (*env)->GetStringLength( env, string );
    }
    return l;
}

static void release_letters( JNIEnv *env, letters *l )
{
    if ( l->chars != NULL )
    {
        (*env)->ReleaseStringChars( env, l->string, l->chars );
    }
}

JNIEXPORT jint JNICALL Java_net_telsavel_mistero_MainActivity_setInitJNI( JNIEnv *env, jclass cls, jint number )
{
    uint64_t seed = 0;
    FILE *urandom = fopen( "/dev/urandom", "rb" );
    if ( urandom != NULL )
    {
        if ( fread( &seed, sizeof seed, 1, urandom ) != 1 )
        {
            seed = 0;
        }
        fclose( urandom );
    }
    struct timespec now;
    clock_gettime( CLOCK_REALTIME, &now );
    state ^= seed ^ ((uint64_t) number << 32 ) ^ (uint64_t) now.tv_sec * 1000000007ULL ^ (uint64_t) now.tv_nsec;
    if ( state == 0 )
    {
        state = 0x9E3779B97F4A7C15ULL;
    }
    return number;
}

/*
 * Consonants and vowels alternate, starting with either. Algorithm -1 takes the small sets, 1 the
 * big ones, 0 either at random for each letter; where the chosen set is empty the other case
 * stands in.
 */
JNIEXPORT jstring JNICALL Java_net_telsavel_mistero_MainActivity_getPasswordVocableJNI( JNIEnv *env, jclass cls,
        jobject context, jstring smallVowels, jstring bigVowels, jstring smallConsonants, jstring bigConsonants,
        jint algorithm, jint min, jint max )
{
    letters sets[2][2] = {{ get_letters( env, smallConsonants ), get_letters( env, bigConsonants ) },
                          { get_letters( env, smallVowels ), get_letters( env, bigVowels ) }};
    int length = draw_length( min, max );
    jchar *password = malloc(( length + 1 ) * sizeof( jchar ));
    int kind = draw( 2 );
    int count = 0;
    for ( int i = 0; i < length; i++, kind ^= 1 )
    {
        int big = algorithm > 0 ? 1 : ( algorithm < 0 ? 0 : draw( 2 ));
        letters *set = sets[kind][big].length > 0 ? &sets[kind][big] : &sets[kind][1 - big];
        if ( set->length > 0 )
        {
            password[count++] = set->chars[draw( set->length )];
        }
    }
    jstring result = (*env)->NewString( env, password, count );
    free( password );
    for ( int i = 0; i < 4; i++ )
    {
        release_letters( env, &sets[i / 2][i % 2] );
    }
    return result;
}

/*
 * Each character comes from the specials, the letters and the digits together. The letters
 * arrive in lowercase: algorithm -1 keeps them so, 1 upper-cases them, 0 picks each one's case.
 */
JNIEXPORT jstring JNICALL Java_net_telsavel_mistero_MainActivity_getPasswordRandomJNI( JNIEnv *env, jclass cls,
        jobject context, jstring specials, jstring smalls, jstring digits, jint algorithm, jint min, jint max )
{
    letters sets[3] = { get_letters( env, smalls ), get_letters( env, specials ), get_letters( env, digits ) };
    int total = sets[0].length + sets[1].length + sets[2].length;
    int length = total > 0 ? draw_length( min, max ) : 0;
    jchar *password = malloc(( length + 1 ) * sizeof( jchar ));
    for ( int i = 0; i < length; i++ )
    {
        int pick = draw( total );
        int s = 0;
        while ( pick >= sets[s].length )
        {
            pick -= sets[s++].length;
        }
        jchar c = sets[s].chars[pick];
        password[i] = ( s == 0 && ( algorithm > 0 || ( algorithm == 0 && draw( 2 )))) ? to_upper( c ) : c;
    }
    jstring result = (*env)->NewString( env, password, length );
    free( password );
    for ( int s = 0; s < 3; s++ )
    {
        release_letters( env, &sets[s] );
    }
    return result;
}

/* 11 gives the Russian line, any other number the English one. */
JNIEXPORT jstring JNICALL Java_net_telsavel_mistero_MainActivity_getCopyrightJNI( JNIEnv *env, jclass cls, jint lang )
{
    return (*env)->NewStringUTF( env, lang == 11
            ? "© 2026 Авторы генератора паролей"
            : "© 2026 The password generator's authors" );
}

JNIEXPORT jstring JNICALL Java_net_telsavel_mistero_MainActivity_getDebugJNI( JNIEnv *env, jclass cls,
        jboolean isDebug, jstring suffix )
{
    return isDebug ? suffix : (*env)->NewStringUTF( env, "" );
}
