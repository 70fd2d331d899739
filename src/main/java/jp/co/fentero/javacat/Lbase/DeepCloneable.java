/*
 * Provides a base for types that copy themselves deeply, with a helper that copies one array into
 * another through deepClone.
 */
package jp.co.fentero.javacat.Lbase;

public abstract class DeepCloneable
{
   public abstract DeepCloneable deepClone();

   public static final void deepArrayClone( DeepCloneable[] src, DeepCloneable[] trg )
   {
      // Only the first min(src.length, trg.length) entries are copied and the rest of trg is left
      // as it was; a null entry in src throws NullPointerException.
      for( int i=0; i < src.length; i++)
         {
         if ( i < trg.length )
              trg[i] = src[i].deepClone();
         }
      return;
   }
}
