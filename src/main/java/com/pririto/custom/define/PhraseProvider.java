/*
 * Loads the non-empty lines of the asset phrase.txt into a static list on the first getInstance
 * call and caches the instance; later calls return it at once. If reading fails, no instance is
 * stored and null is returned, so the next call tries the load again. randomPhrase then picks a
 * line at random.
 */
package com.pririto.custom.define;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class PhraseProvider {
	private static final Random random = new Random();
    private static final ArrayList<String> phrases = new ArrayList<>();

    private static PhraseProvider instance;

    private PhraseProvider(){}

    public synchronized static PhraseProvider getInstance(@NonNull Context context){
        if(null != instance) return instance;

        InputStream is = null;
        try {

            // 读取出配置文件流  
            is = context.getAssets().open("phrase.txt");

            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while((line=br.readLine()) != null){
                if(!TextUtils.isEmpty(line))
                    phrases.add(line);
            }

            is.close();

            // Keeps the list non-empty, since Random.nextInt throws when its bound is zero.
            if(phrases.isEmpty()) phrases.add(""); //至少保证有一个元素
            instance = new PhraseProvider();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(null != is) is.close();
            }catch (Exception e2){
                e2.printStackTrace();
            }
        }

        return instance;
    }

    /**
     * Returns the shared list itself, so changes to it affect randomPhrase.
     */
    public ArrayList<String> getPhrases() {
        return phrases;
    }

    public String randomPhrase(){
        int index = random.nextInt(phrases.size());
        return phrases.get(index);
    }
}
