/*
 * Holds an AGSL program that draws soft glows around up to ten rounded boxes on top of a texture,
 * and builds a RuntimeShader from it with every slot switched off. Each slot is a fixed set of
 * uniforms suffixed with its index 0–9. The shader checks each slot's enable flag, sums the glow
 * colors of the enabled slots and adds that sum, scaled by the texel's alpha, to the sampled
 * texture. Callers turn slots on and place them by setting those uniforms on the returned shader
 * by name, so the names in the source and in createShader must match.
 */
package glow

import android.graphics.RuntimeShader

class GlowShader {

 companion object {}

    /**
     * For a fragment, glowContribution moves the origin to the slot center, where centerx and
     * centery are fractions of u_resolution. It takes the rounded-box distance, using half of
     * buttonSize as half-extents and buttonCorner as the radius of all four corners. The glow
     * fades from marginAlpha at the box edge to 0 at margin pixels out, and step(0.0, sdf) gives
     * points inside the box nothing. The rgb of lightColor is scaled by its alpha, and because the
     * sum is multiplied by tex.a, fully transparent texels stay unchanged.
     */
    val shaderSource =  """
        vec4 runtimeShader_FragColor;
        vec2 runtimeShader_uv;
        vec4 runtimeShader_FragCoord;
        uniform mat3 u_matResolution;
        uniform shader u_texture;
        uniform vec2 u_texture_size;
        uniform float u_time; 
        uniform vec2 u_resolution;
        uniform float BaseA; 
        uniform float glow;

        // 队列管理：活跃槽位索引数组，最多10个槽位
        // 逐槽位开关控制：每个槽位一个 enable（0或1）
        uniform float enable0;
        uniform float enable1;
        uniform float enable2;
        uniform float enable3;
        uniform float enable4;
        uniform float enable5;
        uniform float enable6;
        uniform float enable7;
        uniform float enable8;
        uniform float enable9;

        // 槽位 0
        uniform float centerx0; 
        uniform float centery0; 
        uniform float margin0;
        uniform float marginAlpha0;
        uniform vec2 buttonSize0;
        uniform float buttonCorner0;
        uniform vec4 lightColor0;

        // 槽位 1
        uniform float centerx1; 
        uniform float centery1; 
        uniform float margin1;
        uniform float marginAlpha1;
        uniform vec2 buttonSize1;
        uniform float buttonCorner1;
        uniform vec4 lightColor1;

        // 槽位 2
        uniform float centerx2; 
        uniform float centery2; 
        uniform float margin2;
        uniform float marginAlpha2;
        uniform vec2 buttonSize2;
        uniform float buttonCorner2;
        uniform vec4 lightColor2;

        // 槽位 3
        uniform float centerx3; 
        uniform float centery3; 
        uniform float margin3;
        uniform float marginAlpha3;
        uniform vec2 buttonSize3;
        uniform float buttonCorner3;
        uniform vec4 lightColor3;

        // 槽位 4
        uniform float centerx4; 
        uniform float centery4; 
        uniform float margin4;
        uniform float marginAlpha4;
        uniform vec2 buttonSize4;
        uniform float buttonCorner4;
        uniform vec4 lightColor4;

        // 槽位 5
        uniform float centerx5; 
        uniform float centery5; 
        uniform float margin5;
        uniform float marginAlpha5;
        uniform vec2 buttonSize5;
        uniform float buttonCorner5;
        uniform vec4 lightColor5;

        // 槽位 6
        uniform float centerx6; 
        uniform float centery6; 
        uniform float margin6;
        uniform float marginAlpha6;
        uniform vec2 buttonSize6;
        uniform float buttonCorner6;
        uniform vec4 lightColor6;

        // 槽位 7
        uniform float centerx7; 
        uniform float centery7; 
        uniform float margin7;
        uniform float marginAlpha7;
        uniform vec2 buttonSize7;
        uniform float buttonCorner7;
        uniform vec4 lightColor7;

        // 槽位 8
        uniform float centerx8; 
        uniform float centery8; 
        uniform float margin8;
        uniform float marginAlpha8;
        uniform vec2 buttonSize8;
        uniform float buttonCorner8;
        uniform vec4 lightColor8;

        // 槽位 9
        uniform float centerx9; 
        uniform float centery9; 
        uniform float margin9;
        uniform float marginAlpha9;
        uniform vec2 buttonSize9;
        uniform float buttonCorner9;
        uniform vec4 lightColor9;

        float sdCircle( vec2 p, float r )
        {
            return length(p) - r;
        }

        float sdRoundedBox( in vec2 p, in vec2 b, in vec4 r )
        {
            r.xy = (p.x>0.0)?r.xy : r.zw;
            r.x  = (p.y>0.0)?r.x  : r.y;
            vec2 q = abs(p)-b+r.x;
            return min(max(q.x,q.y),0.0) + length(max(q,0.0)) - r.x;
        }

        vec3 glowContribution(vec2 FragCoord, float cx, float cy, float margin, float marginAlpha, vec2 btnSize, float btnCorner, vec4 lColor) {
            vec2 p = FragCoord - vec2(cx, cy) * u_resolution.xy;
            float sdf = sdRoundedBox(p, btnSize * 0.5, vec4(btnCorner));
            float dr = marginAlpha * smoothstep(margin, 0.0, sdf) * step(0.0, sdf);
            return dr * lColor.rgb * lColor.a;
        }

        vec4 main(vec2 FragCoord) {
            runtimeShader_FragCoord = vec4(FragCoord, 0.0, 1.0);
            runtimeShader_uv = FragCoord / u_resolution.xy;
            vec4 tex = u_texture.eval(runtimeShader_FragCoord.xy);  
            runtimeShader_FragColor = tex;
            
            // 只计算队列中活跃的槽位

            
            // 逐槽位：乘以 enableN 开关，只计算启用的槽位
            vec3 sumAdd = vec3(0.0);
            if(enable0 == 1){
                sumAdd += glowContribution(FragCoord, centerx0, centery0, margin0, marginAlpha0, buttonSize0, buttonCorner0, lightColor0);
            }if(enable1 == 1){
                sumAdd += glowContribution(FragCoord, centerx1, centery1, margin1, marginAlpha1, buttonSize1, buttonCorner1, lightColor1);
            }if(enable2 == 1){
                sumAdd += glowContribution(FragCoord, centerx2, centery2, margin2, marginAlpha2, buttonSize2, buttonCorner2, lightColor2);
            }if(enable3 == 1){
                sumAdd += glowContribution(FragCoord, centerx3, centery3, margin3, marginAlpha3, buttonSize3, buttonCorner3, lightColor3);
            }if(enable4 == 1){
                sumAdd += glowContribution(FragCoord, centerx4, centery4, margin4, marginAlpha4, buttonSize4, buttonCorner4, lightColor4);
            }if(enable5 == 1){
                sumAdd += glowContribution(FragCoord, centerx5, centery5, margin5, marginAlpha5, buttonSize5, buttonCorner5, lightColor5);
            }if(enable6 == 1){
                sumAdd += glowContribution(FragCoord, centerx6, centery6, margin6, marginAlpha6, buttonSize6, buttonCorner6, lightColor6);
            }if(enable7 == 1){
                sumAdd += glowContribution(FragCoord, centerx7, centery7, margin7, marginAlpha7, buttonSize7, buttonCorner7, lightColor7);
            }if(enable8 == 1){
                sumAdd += glowContribution(FragCoord, centerx8, centery8, margin8, marginAlpha8, buttonSize8, buttonCorner8, lightColor8);
            }if(enable9 == 1){
                sumAdd += glowContribution(FragCoord, centerx9, centery9, margin9, marginAlpha9, buttonSize9, buttonCorner9, lightColor9);
            }
            
            runtimeShader_FragColor.rgb += sumAdd * tex.a;
            return runtimeShader_FragColor;
        }
    """.trimIndent()

    fun createShader(): RuntimeShader {
        // The names passed to setFloatUniform below must match uniforms declared in shaderSource.
        val runtimeShader = RuntimeShader(shaderSource)
        // 每槽位一个 enable 开关（0不绘制，1绘制）
        runtimeShader.setFloatUniform("BaseA",0f)
        runtimeShader.setFloatUniform("glow",0.13f)
        // The shader tests enableN == 1, so a slot draws only when its flag is exactly 1.0;
        // starting all ten at 0 means a fresh shader just passes the texture through.
        runtimeShader.setFloatUniform("enable0",0.0f)
        runtimeShader.setFloatUniform("enable1",0.0f)
        runtimeShader.setFloatUniform("enable2",0.0f)
        runtimeShader.setFloatUniform("enable3",0.0f)
        runtimeShader.setFloatUniform("enable4",0.0f)
        runtimeShader.setFloatUniform("enable5",0.0f)
        runtimeShader.setFloatUniform("enable6",0.0f)
        runtimeShader.setFloatUniform("enable7",0.0f)
        runtimeShader.setFloatUniform("enable8",0.0f)
        runtimeShader.setFloatUniform("enable9",0.0f)
        
        // 初始化所有槽位的uniform值
        for (i in 0 until 10) {
            // Example: with u_resolution 1000×500 and center 0.5, 0.5, the slot's origin is pixel
            // (500, 250); with buttonSize 200×100 and corner 0, a fragment at (650, 250) lies 50
            // pixels outside the box edge.
            runtimeShader.setFloatUniform("centerx$i", 0.5f)
            runtimeShader.setFloatUniform("centery$i", 0.5f)
            // This is the falloff width in pixels: smoothstep(320, 0, sdf) is 1 at the edge, 0.5
            // at 160 px and 0 from 320 px on, so the 50 px point above gets about 0.93 times
            // marginAlpha.
            runtimeShader.setFloatUniform("margin$i", 320f)
            // A marginAlpha of 0 keeps an enabled slot invisible until a caller raises it.
            runtimeShader.setFloatUniform("marginAlpha$i", 0f)
            runtimeShader.setFloatUniform("buttonCorner$i", 0f)
            runtimeShader.setFloatUniform("lightColor$i", 1f.toFloat(), 1f.toFloat(), 1f.toFloat(), 1f.toFloat())
            // A zero size shrinks the box to its center point, so the distance becomes plain
            // distance from the center.
            runtimeShader.setFloatUniform("buttonSize$i", 0f, 0f)
        }
        
        // main reads u_resolution and u_texture, and neither is set here, so the caller has to
        // supply both before the shader draws.
        return runtimeShader
    }
}
