// The tinted texture lit by a glow that swings between two colours as glowCounter counts frames.
precision mediump float;
uniform sampler2D mtexture;
uniform float glowRed;
uniform float glowGreen;
uniform float glowBlue;
uniform float glowRed2;
uniform float glowGreen2;
uniform float glowBlue2;
uniform float glowCounter;
varying vec2 vTexCoord;
varying vec4 vColour;

void main() {
    vec4 colour = texture2D(mtexture, vTexCoord) * vColour;
    vec3 glow = mix(vec3(glowRed, glowGreen, glowBlue), vec3(glowRed2, glowGreen2, glowBlue2), 0.5 + 0.5 * sin(glowCounter * 0.1));
    gl_FragColor = vec4(min(colour.rgb + glow * colour.a, 1.0), colour.a);
}
