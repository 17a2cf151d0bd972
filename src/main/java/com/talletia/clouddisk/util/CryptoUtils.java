/*
 * Encrypts strings to bytes and decrypts them back with DES, DESede or AES. The bare algorithm
 * name is used, so Cipher applies its provider's default mode and padding. Both directions build
 * the key the same way, fitting the key string's bytes to the algorithm's key length. Both return
 * null instead of throwing when the name is unsupported or a caught cipher error occurs. Text and
 * keys pass through the platform default charset.
 */
package com.talletia.clouddisk.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils
{
    /**
     * 解密
     * @param data
     * @param key
     * @param algorithmName 算法类型
     */
    public static String decrypt(byte[] data,String key,String algorithmName){
        // Names match exactly and are case-sensitive; any other name prints a message and returns
        // null.
        if(algorithmName.equals("DES") || algorithmName.equals("DESede") || algorithmName.equals("AES")){
            try {
                Key k = buildKey(key.getBytes(), algorithmName);
                Cipher cipher = Cipher.getInstance(algorithmName);
                cipher.init(Cipher.DECRYPT_MODE, k);
                byte[] dec_bytes=cipher.doFinal(data);
                
                // Decoded with the platform default charset, the same charset encrypt's getBytes
                // uses.
                String plainText=new String(dec_bytes);
                return plainText;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                // BadPaddingException prints only a short note; every caught failure ends in a
                // null result.
                System.out.println("not padding");
            }
             
        }else{
            System.out.println("alg type not find: "+algorithmName);
        }       
        return null;
    }
    /**
     * 加密
     * @param data
     * @param key
     * @param algorithmName 算法类型
     */
    public static byte[] encrypt(String data,String key,String algorithmName){
        if(algorithmName.equals("DES") || algorithmName.equals("DESede") || algorithmName.equals("AES")){
            byte[] result=null;
             
            try {
                Key k = buildKey(key.getBytes(), algorithmName);
                Cipher cipher = Cipher.getInstance(algorithmName);
                cipher.init(Cipher.ENCRYPT_MODE, k);
                result=cipher.doFinal(data.getBytes());
                return result;
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        }else{
            System.out.println("alg type not find: "+algorithmName);
        }       
        return null;
    }
    /**
     * 生成KEY key
     * @param key
     * @param algorithmName
     */
    private static Key buildKey(byte[] key,String algorithmName){
        if(algorithmName.equals("DES") || algorithmName.equals("DESede") || algorithmName.equals("AES")){
            byte[] des_key;
            // Key lengths are 8 bytes for DES, 24 for DESede and 16 for AES, so AES here is always
            // 128-bit.
            if(algorithmName.equals("DES")){
                des_key=new byte[8];
            }else if(algorithmName.equals("DESede")){
                des_key=new byte[24];
            }else{
                des_key=new byte[16];
            }
            // Key bytes repeat cyclically until the array is full, and extra bytes are dropped. A
            // 3-byte key abc gives abcabcab for DES, and a 20-byte key keeps its first 16 for AES.
            // The key needs at least one byte: an empty key makes key[0] throw
            // ArrayIndexOutOfBoundsException, which encrypt and decrypt do not catch.
            int count=0;
            for (int i = 0; i < des_key.length; i++)
            {
                if (count > key.length - 1)
                {
                    count = 0;
                }
                des_key[i] = key[count];
                count++;
            }
            return new SecretKeySpec(des_key, algorithmName);
        }else{
            System.out.println("alg type not find: "+algorithmName);
            return null;
        }       
    }
}
