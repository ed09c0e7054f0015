/*
 * Holds RSA keys in static fields and exposes one shared instance that encrypts, decrypts and
 * signs. The first getInstance builds the instance, whose constructor loads the public key from a
 * stream opened by AssetCertLoader.openAssetCert and the private key from thirteen lines supplied
 * by KeyHandlerNative. Load errors are swallowed, so a key that fails to load stays null.
 * Encryption uses the public key with PKCS#1 padding and returns hex text, decryption reverses it
 * with the private key, and each operation logs a failure and returns null instead of throwing.
 */
package com.cmcc.hysso.util;

import android.content.Context;

import com.cmcc.hysso.auth.KeyHandlerNative;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Rsa加密工具类
 */
public class RsaUtil
{
    private static final String TAG = RsaUtil.class.getSimpleName();
    private static PublicKey publicKey = null;
    private static PrivateKey privateKey = null;
    private static RsaUtil instance = null;
    /**
     * Loads only the keys still null; any exception from either load is printed and the key that
     * failed stays null.
     */
    private RsaUtil(Context context){
        try{
            if(publicKey == null)
            {
                loadPublicKey(context);
            }
            
            if(privateKey == null){
                loadPrivateKey(context);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Unsynchronized lazy creation; the context matters only on the first call, and later calls
     * return the same instance whatever context they pass.
     */
    public static RsaUtil getInstance(Context context){
        if(instance == null){
            instance = new RsaUtil(context);
        }
        return instance;
    }
    
    /**
     * 用公钥对字符串进行加密
     * 
     * @param originStr 原文
     */
    public String encryptWithPublicKey(String originStr){
        String encryptString = null;
        // With no public key it only logs and returns null.
        if (publicKey == null){
            Logger.error("mServerPublicKey == null");
        }else{
            try{
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                // PKCS#1 padding limits the input to the key length in bytes minus 11; a longer
                // UTF-8 text throws, is logged, and null is returned.
                byte[] encryptByte =  cipher.doFinal(originStr.getBytes("UTF-8"));
    
                // 加密结果转为十六进制字符串，解密时需先转回字节
                encryptString = CommonUtil2.toHexString(encryptByte);
            }catch (Exception e){
                Logger.errorWithTag(TAG, "RSAUtil-Exception", e);
            }
        }
        
        return encryptString;
    }
    
    
    /**
     * Signs the raw bytes with the static private key and returns hex text, or null if any step
     * throws.
     */
    public String signWithPrivateKey(byte[] sourceString){
        String signatureString = null;
        Signature signature;
        
        try{
            signature = Signature.getInstance("");
            signature.initSign(privateKey);
            signature.update(sourceString); 
            
            byte[] signedByte =  signature.sign();
            signatureString = CommonUtil2.toHexString(signedByte);
        }catch (Exception e){
            Logger.errorWithTag(TAG, "RSAUtil-Exception", e);
        }
        
        return signatureString;
    }
    
    
    /**
     * 用私钥对加密字符串进行解密
     * 
     * @param encryptString 加密字符串
     */
    public String decryptWithPrivateKey(String encryptString){
        String originStr = null;
        if (privateKey == null){
            Logger.error("mServerPublicKey == null");
        }else{
            try{
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
    
                // The hex input is turned back into bytes by CommonUtil2.hexToBytes before RSA
                // decryption; any failure is logged and null is returned.
                byte[] decryptByte =  cipher.doFinal(CommonUtil2.hexToBytes(encryptString));
                originStr = new String(decryptByte, "UTF-8");
            }catch (Exception e){
                Logger.errorWithTag(TAG, "RSAUtil-Exception", e);
            }
        }
        
        return originStr;
    }
    
    /**
     * 读取公钥文件，生成公钥
     */
    public void loadPublicKey(Context context) throws Exception
    {
        try{
            InputStream is = AssetCertLoader.openAssetCert(context, "");
            
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String readLine = null;
            StringBuilder sb = new StringBuilder();
            while ((readLine = br.readLine()) != null){
                // Skips PEM header and footer lines that begin with '-'. An empty line makes
                // charAt(0) throw StringIndexOutOfBoundsException, which neither handler below
                // catches, so it reaches the constructor.
                if (readLine.charAt(0) == '-'){
                    continue;
                }
                else{
                    sb.append(readLine);
                    // The body lines are joined with '\r' before the Base64 decode, and the bytes
                    // are read as an X.509 public key.
                    sb.append('\r');
                }
            }
            br.close();
            byte[] keyBytes = Base64Codec.decodeToBytes(sb.toString());
            KeyFactory kf = KeyFactory.getInstance("RSA", "");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            publicKey = kf.generatePublic(keySpec);
        }catch(IOException e){
            // An I/O error is rethrown as a plain Exception; a null stream from the loader shows
            // up as the NullPointerException handled below.
            throw new Exception("");
        }catch(NullPointerException e){
            throw new Exception("公钥输入流为空");
        }
        
    }
    
    
    
    /**
     * 读取私钥内容，生成私钥
     */
    public void loadPrivateKey(Context context) throws Exception
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            
            for(int i=1;i<14;i++){
                sb.append(KeyHandlerNative.a(i));
                sb.append('\r');
            }
            
            byte[] keyBytes = Base64Codec.decodeToBytes(sb.toString());
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA", "");
            privateKey = keyFactory.generatePrivate(pkcs8KeySpec);
            
        }catch(NullPointerException e){
            throw new Exception("公钥输入流为空");
        }catch(Exception e){
            // Any other failure becomes a plain Exception, which the constructor catches, leaving
            // privateKey null.
            throw new Exception("");
        } 
    }
}
