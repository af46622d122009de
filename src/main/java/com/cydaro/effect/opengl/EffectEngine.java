/*
 * Loads the nbbeffect native library when the class initializes and forwards an application
 * Context to native setup. It also acts as a factory that maps each EffectType constant to a newly
 * built Effect object of the matching class.
 */
package com.cydaro.effect.opengl;

import android.content.Context;

import va.Effect;

import wa.EmberEffect;
import wa.FlashEffect;
import wa.GlitchEffect;
import wa.GlitchMinusEffect;
import wa.HeartBeatEffect;
import wa.OldFilmEffect;
import wa.RgbMixEffect;
import wa.SnowEffect;
import wa.SoulEffect;
import wa.SparkEffect;
import wa.VhsEffect;

public class EffectEngine
{
    /**
     * Each constant has exactly one case in createEffect, and a constant added without a case
     * would make createEffect return null.
     */
    public enum EffectType
    {
        HEART_BEAT, // 心跳特效
        SOUL, // 灵魂出窍特效
        SNOW, // 幻灵特效
        SPARK, //火花特效
        FLASH, // 闪耀特效
        RGB_MIX, // 幻影特效
        VHS, // VHS特效
        EMBER, // 烟雪特效
        GLITCH, // 电波故障特效 破碎+抖动
        GLITCH_MINUS, // 抖动特效
        OLD_FILM, // 怀旧特效
    }

    static {
        // Runs once, on first use of the class; if loading fails, UnsatisfiedLinkError is thrown
        // and the class cannot be initialized.
        System.loadLibrary("nbbeffect");
    }

    // 传入应用上下文
    public static int initialize(Context context)
    {
        // Returns the native status code unchanged.
        return initNative(context);
    }

    private static native int initNative(Context context);

    /**
     * 创建特效
     * @param type 特效类型
     * @return 返回特效实例
     */
    public static Effect createEffect(EffectType type)
    {
        // This guard is needed because a switch on a null enum throws NullPointerException.
        if(type == null) return null;
        // Stays null only when no case matches; all eleven constants have cases, so only null
        // input gives null.
        Effect effect = null;

        switch (type)
        {
            case HEART_BEAT: // 心跳特效
            {
                effect = new HeartBeatEffect();
                break;
            }

            case SOUL: // 灵魂出窍特效
            {
                effect = new SoulEffect();
                break;
            }

            case SNOW: // 幻灵特效
            {
                effect = new SnowEffect();
                break;
            }

            case SPARK: //火花特效
            {
                effect = new SparkEffect();
                break;
            }

            case FLASH: // 闪耀特效
            {
                effect = new FlashEffect();
                break;
            }

            case RGB_MIX: // 幻影特效
            {
                effect = new RgbMixEffect();
                break;
            }

            case VHS: // 失真特效
            {
                effect = new VhsEffect();
                break;
            }

            case EMBER: // 烟雪特效
            {
                effect = new EmberEffect();
                break;
            }

            case GLITCH://电波故障特效 破碎+抖动
            {
                effect = new GlitchEffect();
                break;
            }

            case GLITCH_MINUS:// 抖动特效
            {
                effect = new GlitchMinusEffect();
                break;
            }

            case OLD_FILM:// 怀旧特效
            {
                effect = new OldFilmEffect();
                break;
            }
        }

        return effect;
    }

}
