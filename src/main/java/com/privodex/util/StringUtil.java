package com.privodex.util;

import android.content.Context;
import android.util.Base64;

import com.privodex.GlobalControl;
import com.privodex.lang.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class StringUtil
{
    private static final String TAG = "StringUtil";

    /**
     * MD5 로 Hashing 된 값으로 변환한다.
     *
     * @param str String
     * @return  String
     */
    public static String toMD5String(String str)
    {
        try {

            // Create MD5 Hash
            byte[] MD5Datas = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));

            // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps a leading zero.
            // For example, byte 0x0A gives "10a" and then "0a". The result is always 32 lowercase
            // hex characters.
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < MD5Datas.length; i++) {
                sb.append(Integer.toHexString((MD5Datas[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Returns null only when MD5 or UTF-8 is unavailable; a null str throws instead.
            return null;
        }
    }

    public static String toMD5(String str)
    {
        return toMD5String(str);
    }

    /**
     * String 의 글자수를 반환한다.
     *
     * 상위 바이트가 0 이 아닌 글자는 2로 계산한다.
     *
     * @param string String
     * @return 글자수
     */
    public static int getByteCount(String string)
    {
        char chars[] = string.toCharArray();
        int byteCount = 0;

        for(int i =0 ; i < chars.length ; i++) {
            // Characters above U+00FF count as 2, so "a가" gives 3. Each half of a surrogate pair
            // counts 2, so one emoji counts 4.
            if((byte) (((chars[i] & 0xff00) >> 8)) == 0){
                byteCount += 1;

            } else {
                byteCount += 2;
            }
        }

        return byteCount;
    }

    /**
     * Limited 글자수 안에 딱 맞는 String 을 반환한다.
     *
     * 2byte 글자 처리 문제로 진행 함.
     *
     * @param text 글자수을 체크할 String
     * @return  글자수 제한 String
     */
    public static String getLimitedText(String text, int limitedSize)
    {
        char chars[] = text.toCharArray();
        int byteCount = 0;
        int index = 0;

        int labelPrintedCountIndex = 0;

        // 글자수를 한글자 한글자 증가 시키는 방식
        for(int i =0 ; i < text.length() ; i++, index++) {

            int labelCount;
            if((byte) (((chars[i] & 0xff00) >> 8)) == 0){
                labelCount = 1;

            } else {
                labelCount = 2;
            }

            byteCount += labelCount;

            labelPrintedCountIndex = index;

            if(byteCount >= limitedSize){
                break;
            }
        }

        // 출력 텍스트를 Index값을 가진다.
        labelPrintedCountIndex += 1;

        // 출력 텍스트가 실제 text 길이보다 길다면 exception 이 발생하므로 text 그대로 반환 한다.
        if (labelPrintedCountIndex > text.length()) {

            return text;

        } else {
            return text.substring(0, labelPrintedCountIndex);
        }
    }

    /**
     * 파일의 저장 경로와 파일명을 리턴한다. (Store 디렉토리)
     *
     * @return  String 저장 경로와 파일명
     */
    private static String getFilePath()
    {
        return GlobalControl.getStorePath() + "/Temp_" + System.currentTimeMillis() + ".txt";
    }

    private void writeTextUnException(String text, Context context)
    {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(getFilePath(), Context.MODE_PRIVATE));
            outputStreamWriter.write(text);
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e(TAG, "File write failed: " + e.toString());
        }
    }


    /**
     * 문자열의 첫글자를 대문자로 만들어서 반환한다.
     *
     * @param str String
     * @return  String
     */
    public static String toCapitalize(String str) {
        // Words must be separated by single spaces. An empty string, a leading space or a double
        // space yields an empty word, and substring(0, 1) then throws. Trailing spaces are dropped
        // by split.
        String[] words = str.split(" ");
        String retVal = "";

        for (int i = 0; i < words.length; i++)
        {
            String s = words[i];

            // Locale.ENGLISH keeps the mapping fixed regardless of the device locale; for example,
            // "i" never becomes a dotted capital I.
            retVal += s.substring(0, 1).toUpperCase(Locale.ENGLISH);
            retVal += s.substring(1);

            if (i != words.length - 1) {
                retVal += " ";
            }
        }
        return retVal;
    }

    /**
     * 문자열의 첫글자를 대문자로 만들어서 반환한다. (단어가 한개일때)
     *
     * @param str String
     * @return String
     */
    public static String toFirstCharUpperCase(String str) {

        String retVal = "";

        // Strings of length 0 or 1 are upper-cased whole. This method uses the default locale,
        // unlike toCapitalize.
        if (str.length() > 1) {
            retVal += str.substring(0, 1).toUpperCase();
            retVal += str.substring(1);

        } else {
            retVal = str.toUpperCase();
        }

        return retVal;
    }

    /**
     * Clear String (인코딩 버전)
     */
    public static String getEncodedString(String data) {

        // Base64.DEFAULT wraps lines and ends with a newline, so the output contains line breaks.
        // getBytes() uses the platform default charset, while decoding assumes UTF-8.
        byte[] base64Data = Base64.encode(data.getBytes(), Base64.DEFAULT);
        // 베이스 64의 결과치를 기존 데이타의 문자열로 변환
        return new String(base64Data, StandardCharsets.UTF_8);
    }

    /**
     * Clear String (디코딩 버전)
     */
    public static String getDecodedString(String data) {
        // Null and empty input both yield "". Malformed Base64 makes Base64.decode throw
        // IllegalArgumentException.
        if(data==null || data.isEmpty()) {
            return "";
        }

        byte[] encryData = Base64.decode(data, Base64.DEFAULT);
        // 베이스64로 인코딩된 문자열을 기존데이타 형태의 문자열로 변환

        return new String(encryData, StandardCharsets.UTF_8);
    }

    /**
     * 파일의 저장 경로와 파일명을 리턴한다. (Temp 디렉토리)
     *
     * @param extension 확장자
     * @return  String 저장 경로와 파일명
     */
    private static String getFilePath(String extension)
    {
        return GlobalControl.getTempPath() + "/Temp_" + System.currentTimeMillis() + "." + extension;
    }

    /**
     * 파일의 저장 경로와 파일명을 리턴한다. (Temp 디렉토리)
     *
     * @param str 이름에 들어가는 문자열
     * @param extension 확장자
     * @return  String 저장 경로와 파일명
     */
    private static String getFilePath(String extension, String str)
    {
        // str goes into the file name verbatim. Two calls in the same millisecond with the same
        // str give the same path.
        return GlobalControl.getTempPath() + "/Temp_" + System.currentTimeMillis() + "_" + str + "." + extension;
    }

    /**
     * String인 writeText을 저장한다.
     *
     * @param writeText String인 writeText
     *
     * @return  String 쓰여진 파일의 경로
     */
    public static String writeText(String writeText) throws Exception {
        return writeText(writeText, getFilePath("txt"), null);
    }

    /**
     * String인 writeText을 저장한다.
     *
     * @param writeText String인 writeText
     *
     * @return  String 쓰여진 파일의 경로
     */
    public static String writeText(String writeText, String str) throws Exception {
        return writeText(writeText, getFilePath("txt", str), null);
    }

    public static String writeTextUnException(String writeText)
    {
        try {
            return writeText(writeText);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // On failure the input text is returned instead of a path, so the return value alone does
        // not show success.
        return writeText;
    }

    public static String writeTextUnException(String writeText, String str)
    {
        try {
            return writeText(writeText, str);

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return writeText;
    }

    /**
     * 문자열을 UTF-8 로 지정된 경로의 파일에 쓴다.
     *
     * @param writeText 쓰고자 하는 문자열
     *
     * @return  String 쓰여진 파일의 경로
     */
    public static String writeText(String writeText, String saveFilePath, Context context) throws Exception {

        // saveFilePath must include a parent directory; for a bare file name getParentFile() is
        // null.
        File file = new File(saveFilePath);

        // Directory 가 이미 존재하지 않는다면 만들어준다.
        if(!file.getParentFile().exists()) {
            if(!file.getParentFile().mkdirs()){
                Log.e(TAG, "File.mkdirs() ERROR");
            }
        }

        FileOutputStream fout = null;

        try {
            fout = new FileOutputStream(file);
            // Always writes UTF-8, regardless of the platform default charset.
            fout.write(writeText.getBytes(StandardCharsets.UTF_8));
            fout.close();

        } catch (Exception e)
        {
            try {
                if (fout != null)
                    fout.close();
            } catch (Exception ignored) {}

            throw e;
        }

        return saveFilePath;
    }

}
