// Sprite quads: positions in screen pixels, mapped by the orthographic mvp; texture coordinates
// and a colour per vertex.
attribute vec2 av2position;
attribute vec2 av2texCoord;
attribute vec4 av4colour;
uniform mat4 mvp;
varying vec2 vTexCoord;
varying vec4 vColour;

void main() {
    vTexCoord = av2texCoord;
    vColour = av4colour;
    gl_Position = mvp * vec4(av2position, 0.0, 1.0);
}
