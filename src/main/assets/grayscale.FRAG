// The texture in grey, its channels weighted by red, green and blue in thousandths, then tinted.
precision mediump float;
uniform sampler2D mtexture;
uniform int red;
uniform int green;
uniform int blue;
varying vec2 vTexCoord;
varying vec4 vColour;

void main() {
    vec4 colour = texture2D(mtexture, vTexCoord);
    float grey = dot(colour.rgb, vec3(float(red), float(green), float(blue)) / 1000.0);
    gl_FragColor = vec4(grey, grey, grey, colour.a) * vColour;
}
